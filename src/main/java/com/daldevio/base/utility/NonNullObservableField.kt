/*
 * ObservableField set at construction, so get can assert non-null; set accepts only non-null T,
 * and dependencies go to the superclass.
 */
package com.daldevio.base.utility

import androidx.databinding.Observable
import androidx.databinding.ObservableField

class NonNullObservableField<T : Any>(
    value: T,
    vararg dependencies: Observable
) : ObservableField<T>(*dependencies) {
    init {
        set(value = value)
    }

    override fun get(): T {
        return super.get()!!
    }

    override fun set(value: T) {
        super.set(value)
    }
}
