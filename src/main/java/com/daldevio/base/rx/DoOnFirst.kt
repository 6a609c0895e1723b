package com.daldevio.base.rx

import unnamed.awb
import unnamed.nvb
import unnamed.usb

/**
 * Runs onFirst once for the first item that reaches apply's mapping.
 */
internal class DoOnFirst<T : Any>(
    private val onFirst: (t: T) -> Unit
) : awb<T, T> {

    /**
     * The flag belongs to the transformer instance, not to a subscription, so a reused instance
     * never fires onFirst again.
     */
    private var isFirstItemProcess = false

    override fun apply(upstream: usb<T>): nvb<T> {
        return upstream.a0 {
            if (!isFirstItemProcess) {
                isFirstItemProcess = true
                onFirst(it)
            }
            usb.t0(it)
        }
    }
}
