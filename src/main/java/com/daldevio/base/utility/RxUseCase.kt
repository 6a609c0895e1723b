package com.daldevio.base.utility

import com.daldevio.base.rx.RxSchedulers
import io.reactivex.Observable

abstract class RxUseCase<T : UseCase.RequestValues, K : UseCase.ResponseValues> {

    /**
     * requestValue defaults to null, so executeUseCase must accept null. Items are wrapped as
     * Value, a Throwable as Fail, and InProgress is passed to startWith.
     */
    fun run(requestValue: T? = null): Observable<UseCaseEvent<K>> {
        return executeUseCase(requestValue)
            .map<UseCaseEvent<K>> {
                Value<K>(it)
            }
            .onErrorReturn { err: Throwable ->
                Fail<K>(err)
            }
            .compose(RxSchedulers.applyObservableSchedulers())
            .startWith(Observable.just<UseCaseEvent<K>>(InProgress<K>()))
    }

    /**
     * Override this method for each UseCase.
     */
    abstract fun executeUseCase(requestValues: T?): Observable<K>

    fun withRequestValues(
        requestValues: T?,
        block: (T) -> Observable<K>
    ): Observable<K> {
        // block runs only for non-null values; null gives a NullPointerException handed to Observable.error
        // rather than thrown here.
        return requestValues?.let(block)
            ?: Observable.error<K>(NullPointerException("No request values passed to the UseCase"))
    }
}
