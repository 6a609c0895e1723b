/*
 * Handler for Flowable.retryWhen: each upstream error becomes either a delayed timer emission,
 * which triggers resubscription, or a re-emitted error, which ends the stream.
 */
package com.daldevio.base.rx

import java.util.concurrent.TimeUnit
import io.reactivex.functions.Function
import io.reactivex.Flowable
import io.reactivex.functions.Predicate

class RetryWithDelayFlowable(
    private val maxRetries: Int,
    private var retryDelayMillis: Long,
    private val predicate: Predicate<Throwable>? = null
) : Function<Flowable<out Throwable>, Flowable<*>> {

    /**
     * Counts retries for the lifetime of this instance and is never reset here.
     */
    private var retryCount: Int = 0

    override fun apply(flowable: Flowable<out Throwable>): Flowable<*> {
        // With maxRetries = 3, errors at counts 0 and 1 each wait retryDelayMillis and retry; the
        // third finds 2 + 1 < 3 false and is emitted. maxRetries of 1 or less never retries.
        return flowable.flatMap { throwable: Throwable ->
            if (retryCount + 1 < maxRetries) {
                // The predicate, if any, decides whether this error is worth a retry
                if (predicate != null && !predicate.test(throwable)) {
                    // A rejected error ends the stream without using up a retry.
                    return@flatMap Flowable.error(throwable)
                }
                retryCount++
                return@flatMap Flowable.timer(retryDelayMillis, TimeUnit.MILLISECONDS)
            }
            // Out of retries: emit the error
            return@flatMap Flowable.error(throwable)
        }
    }
}
