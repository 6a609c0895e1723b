package com.daldevio.base.rx

import java.util.concurrent.TimeUnit
import unnamed.rx7
import unnamed.va7
import unnamed.ztc

/**
 * Retries at most maxRetries - 1 times: with maxRetries = 3, errors at counts 0 and 1 retry and
 * the third error is emitted.
 */
class RetryWithDelayFlowable(
    private val maxRetries: Int,
    private var retryDelayMillis: Long,
    private val predicate: ztc<Throwable>? = null
) : rx7<va7<out Throwable>, va7<*>> {

    /**
     * Never reset, so the count carries over if this instance handles another subscription.
     */
    private var retryCount: Int = 0

    override fun apply(flowable: va7<out Throwable>): va7<*> {
        return flowable.z { throwable: Throwable ->
            if (retryCount + 1 < maxRetries) {
                // The predicate, if any, decides whether this error is worth a retry
                if (predicate != null && !predicate.test(throwable)) {
                    return@z va7.u(throwable)
                }
                // An error the predicate rejects is emitted without using up a retry.
                retryCount++
                return@z va7.o0(retryDelayMillis, TimeUnit.MILLISECONDS)
            }
            // Out of retries: emit the error
            return@z va7.u(throwable)
        }
    }
}
