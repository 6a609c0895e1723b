/*
 * Observable version of the delayed retry handler. It waits on RxSchedulers.computation, and its
 * counter can be cleared, so one instance can serve another run.
 */
package com.daldevio.base.rx

import java.util.concurrent.TimeUnit
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.functions.Predicate

class RetryWithDelayObservable(
    private val maxRetries: Int,
    private var retryDelayMillis: Long,
    private val predicate: Predicate<Throwable>? = null
) : Function<Observable<out Throwable>, Observable<*>> {

    /**
     * Grows by one per delayed retry; the limit allows at most maxRetries - 1 retries.
     */
    private var retryCount: Int = 0

    override fun apply(flowable: Observable<out Throwable>): Observable<*> {
        return flowable.flatMap { throwable: Throwable ->
            if (retryCount + 1 < maxRetries) {
                // The predicate, if any, decides whether this error is worth a retry
                if (predicate != null && !predicate.test(throwable)) {
                    // A rejected error ends the stream and leaves the counter unchanged.
                    return@flatMap Observable.error(throwable)
                }
                retryCount++
                return@flatMap Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS, RxSchedulers.computation)
            }
            // Out of retries: emit the error
            return@flatMap Observable.error(throwable)
        }
    }

    /**
     * Restores the full budget, which would otherwise stay spent from earlier errors.
     */
    fun resetCounter() {
        retryCount = 0
    }
}
