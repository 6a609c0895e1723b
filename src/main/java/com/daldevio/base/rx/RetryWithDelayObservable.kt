package com.daldevio.base.rx

import java.util.concurrent.TimeUnit
import unnamed.rx7
import unnamed.usb
import unnamed.ztc

/**
 * Same retry rule as RetryWithDelayFlowable, but the delay runs on RxSchedulers.computation.
 */
class RetryWithDelayObservable(
    private val maxRetries: Int,
    private var retryDelayMillis: Long,
    private val predicate: ztc<Throwable>? = null
) : rx7<usb<out Throwable>, usb<*>> {

    private var retryCount: Int = 0

    override fun apply(flowable: usb<out Throwable>): usb<*> {
        return flowable.a0 { throwable: Throwable ->
            if (retryCount + 1 < maxRetries) {
                // The predicate, if any, decides whether this error is worth a retry
                if (predicate != null && !predicate.test(throwable)) {
                    return@a0 usb.V(throwable)
                }
                retryCount++
                return@a0 usb.n1 (retryDelayMillis, TimeUnit.MILLISECONDS, RxSchedulers.computation)
            }
            // Out of retries: emit the error
            return@a0 usb.V(throwable)
        }
    }

    /**
     * Call this between uses of the same instance, or later errors start with retries already
     * spent.
     */
    fun resetCounter() {
        retryCount = 0
    }
}
