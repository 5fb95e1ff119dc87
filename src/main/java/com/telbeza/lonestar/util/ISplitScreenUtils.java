/*
 * Implemented by the host activity so the fragments can drive both panes without touching the
 * layout, which differs between phone and tablet.
 */
package com.telbeza.lonestar.util;

/**
 * The split screen's side of the list and topic panes, called by the list and topic fragments.
 */
public interface ISplitScreenUtils {

    /**
     * Shows the list pane again (tablet).
     */
    void openIndexList();

    /**
     * Hides the list pane once a topic is showing (tablet).
     */
    void closeIndexList();

    /**
     * Swipe callbacks let the host move to a neighbouring topic; which topic each direction means
     * is up to the implementation.
     */
    void onTopicSwipeLeft();

    void onTopicSwipeRight();

    /**
     * Fills the topic pane when the list first shows (tablet only).
     */
    void launchFirstTopicFragment(String anchor, String topicUrl, String topicTitle, String targetId,
                                  boolean isFromNotes, boolean isFromAudioNotes);

    /**
     * Takes the same arguments as launchFirstTopicFragment plus addToBackStack, which decides
     * whether Back returns to the previous topic.
     */
    void launchTopicFragment(String anchor, String topicUrl, String topicTitle, String targetId,
                             boolean isFromNotes, boolean isFromAudioNotes, boolean addToBackStack);
}
