/*
 * Lets a fragment ask its host activity to show a page, given by URL, over it.
 */
package com.telbeza.lonestar.fragments;

/**
 * Implemented by the activities that can show the Querious AI page over their fragments.
 */
public interface FragmentInteractionListener {

    void addQueriousFragment(String queriousUrl);
}
