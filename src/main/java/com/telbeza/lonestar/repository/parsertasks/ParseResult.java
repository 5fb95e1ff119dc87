/*
 * Immutable pair of a duration and an item list. The list is stored as passed and not copied, so
 * later changes its owner makes to it show through getItems.
 */
package com.telbeza.lonestar.repository.parsertasks;

import com.telbeza.lonestar.repository.models.Item;

import java.util.List;

/**
 * What a Parser run hands to onComplete and onPartialComplete: the time taken in milliseconds
 * and the items found so far.
 */
public class ParseResult {

    private final long mDuration;
    private final List<Item> mItems;

    public ParseResult(long duration, List<Item> items) {
        this.mDuration = duration;
        this.mItems = items;
    }

    public long getDuration() {
        return mDuration;
    }

    public List<Item> getItems() {
        return mItems;
    }
}
