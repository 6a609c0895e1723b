/*
 * A () -> Unit wrapper that calls the stored callback on every invocation.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

class InvokeCallback(private val callback: () -> Unit): () -> Unit {
    override fun invoke() {
        callback()
    }

}
