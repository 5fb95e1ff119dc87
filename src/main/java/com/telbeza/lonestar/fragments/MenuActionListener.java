/*
 * Declares the actions that the topic reader's menus and the host's back key trigger, so callers
 * reach the reader through this interface alone. The two note actions take a topic flag, and font
 * resizing takes a direction.
 */
package com.telbeza.lonestar.fragments;

/**
 * Actions of the topic reader's menus (elastic menu, toolbar and its popup) and of the host's
 * back key, implemented by TopicFragment.
 */
public interface MenuActionListener {

    /**
     * Closes the search panel, steps back in the page history, or leaves the topic.
     */
    void performBackOperation();

    /**
     * Makes the topic text larger (true) or smaller (false).
     */
    void resizeFont(boolean increase);

    void openSearchInTopicView();

    /**
     * Opens the text note of the topic.
     */
    void addOrEditNotes(boolean topicNotes);

    /**
     * Opens the voice note of the topic.
     */
    void addOrEditVoiceNotes(boolean topicNotes);

    void callback(boolean needHomeView);
}
