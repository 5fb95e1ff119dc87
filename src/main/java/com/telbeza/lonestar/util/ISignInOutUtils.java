/*
 * Account code calls one of these two methods to switch the option a screen offers.
 */
package com.telbeza.lonestar.util;

/**
 * A screen that offers sign-in or sign-out depending on whether an account is linked.
 */
public interface ISignInOutUtils {

    void showSignOutOption();

    void showSignInOption();
}
