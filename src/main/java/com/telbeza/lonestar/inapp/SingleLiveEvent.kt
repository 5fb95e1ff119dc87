package com.telbeza.lonestar.inapp

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData for one-off events: each value set is delivered once, to the first of the observers
 * that were observing when it was set. A screen that starts observing later does not get an older
 * event. Values are set on the main thread (postValue also ends there).
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    private var setCount = 0
    private var handledCount = 0

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val countAtStart = setCount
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
