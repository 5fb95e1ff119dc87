/*
 * Wraps a Boolean so that LiveData observers act on it only once. getContentIfNotHandled sets
 * hasBeenHandled on its first read, and LoadingObserver passes only that first read on to its
 * callback.
 */
package com.telbeza.lonestar

import androidx.lifecycle.Observer

/**
 * A Boolean carried by LiveData that is handled once: a second observer, or the same observer
 * after a configuration change, does not get it again.
 */
class BooleanSingleEvent(private val content: Boolean) {

    var hasBeenHandled = false
        private set

    /**
     * The content the first time, then null.
     */
    fun getContentIfNotHandled(): Boolean? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }

    /**
     * Runs onEventUnhandled with the content of each event not handled yet.
     */
    class LoadingObserver(private val onEventUnhandled: (Boolean) -> Unit) : Observer<BooleanSingleEvent> {
        override fun onChanged(value: BooleanSingleEvent) {
            // The ?. operator skips the callback when the event was read before, so a value
            // delivered again does nothing.
            value.getContentIfNotHandled()?.let(onEventUnhandled)
        }
    }
}
