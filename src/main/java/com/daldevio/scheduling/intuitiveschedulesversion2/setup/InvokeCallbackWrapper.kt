/*
 * Wraps a no-argument callback as a function object that runs it when invoked.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

class InvokeCallbackWrapper(
    private val callback: () -> Unit
) : () -> Unit{
    private fun invokeCallback() {
        callback()

    }

    override fun invoke() {
        invokeCallback()
    }

}
