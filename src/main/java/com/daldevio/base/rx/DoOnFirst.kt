/*
 * Passes every item through unchanged and runs a side effect once, on the first item seen.
 */
package com.daldevio.base.rx

import io.reactivex.ObservableTransformer
import io.reactivex.ObservableSource
import io.reactivex.Observable

internal class DoOnFirst<T : Any>(
    private val onFirst: (t: T) -> Unit
) : ObservableTransformer<T, T> {

    /**
     * Lives on the instance, not per subscription, so one instance shared by several streams fires
     * onFirst only once in total.
     */
    private var isFirstItemProcess = false

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.flatMap {
            if (!isFirstItemProcess) {
                isFirstItemProcess = true
                onFirst(it)
            }
            Observable.just(it)
        }
    }
}
