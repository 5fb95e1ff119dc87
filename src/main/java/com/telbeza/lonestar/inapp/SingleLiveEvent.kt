/*
 * Every setValue, including the one postValue ends in, raises setCount. A delivery raises the
 * shared handledCount to match it, which is how one observer's handling hides the value from the
 * rest.
 */
package com.telbeza.lonestar.inapp

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData for one-off events: each value set is delivered once, to the first of the observers
 * that were observing when it was set. A screen that starts observing later does not get an older
 * event, unless the event is made toLateObserver: then the first observer to come gets an event no
 * one handled yet, as a screen needs from its own view model when that answers before the screen
 * observes. Values are set on the main thread (postValue also ends there).
 */
open class SingleLiveEvent<T>(private val toLateObserver: Boolean = false) : MutableLiveData<T>() {

    private var setCount = 0
    private var handledCount = 0

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Without toLateObserver, values set before observing are skipped: after two sets,
        // countAtStart is 2 and the replayed value fails setCount > 2. With it, countAtStart is
        // handledCount, so an unhandled value is delivered at once.
        val countAtStart = if (toLateObserver) handledCount else setCount
        super.observe(owner) { value ->
            if (setCount > countAtStart && handledCount < setCount) {
                handledCount = setCount
                observer.onChanged(value)
            }
        }
    }

    override fun setValue(value: T?) {
        setCount++
        super.setValue(value)
    }
}
