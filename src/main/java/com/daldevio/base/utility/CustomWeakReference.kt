package com.daldevio.base.utility

import java.lang.ref.WeakReference

/**
 * [WeakReference] whose value can be replaced by a mock value set with [setMockValue]
 */
class CustomWeakReference<T> @JvmOverloads constructor(
    initialValue: T? = null
) : WeakReference<T>(initialValue) {
    private var mockValue: T? = null

    /**
     * A non-null mock value wins over the weak referent. The mock is held strongly, and setting
     * null falls back to the referent.
     */
    override fun get(): T? = mockValue ?: super.get()

    fun setMockValue(value: T?) {
        mockValue = value
    }
}
