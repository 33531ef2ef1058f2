package com.quanovia.quanovia.ui.fragment.expatquicktune

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LiveData<T>.observe(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, { observer.invoke(it) })
}

/**
 * Lets callers of events typed as Any react without taking the emitted value.
 */
fun LiveData<Any>.observe(owner: LifecycleOwner, observer: () -> Unit) {
    observe(owner, { observer.invoke() })
}
