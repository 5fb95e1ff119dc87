/*
 * Immutable holder for one topic. The four strings are fixed by the constructor and only read back
 * afterwards, so every holder of the same Topic always sees the same values.
 */
package com.telbeza.lonestar.repository.models;

/**
 * A topic of the downloaded title, as listed in meta/targets.json. The URL is the full file URL
 * of its HTML page under the title's content folder, without an anchor.
 */
public class Topic {
    private final String mTargetId;
    private final String mTopicTitle;
    private final String mTopicUrl;
    private final String mTopicHiddenId;

    /**
     * Stores the arguments as given, nulls included; it builds and checks no URL itself.
     */
    public Topic(String targetId, String topicTitle, String topicUrl, String topicHiddenId) {
        mTargetId = targetId;
        mTopicTitle = topicTitle;
        mTopicUrl = topicUrl;
        mTopicHiddenId = topicHiddenId;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public String getTopicTitle() {
        return mTopicTitle;
    }

    public String getTopicUrl() {
        return mTopicUrl;
    }

    public String getTopicHiddenId() {
        return mTopicHiddenId;
    }
}
