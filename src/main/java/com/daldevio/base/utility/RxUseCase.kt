package com.daldevio.base.utility

import com.daldevio.base.rx.RxSchedulers
import unnamed.usb

abstract class RxUseCase<T : UseCase.RequestValues, K : UseCase.ResponseValues> {

    /**
     * requestValue defaults to null, so executeUseCase must accept null. Items are wrapped as
     * Value, a Throwable as Fail, and InProgress is passed to R0.
     */
    fun run(requestValue: T? = null): usb<UseCaseEvent<K>> {
        return executeUseCase(requestValue)
            .u0<UseCaseEvent<K>> {
                Value<K>(it)
            }
            .D0 { err: Throwable ->
                Fail<K>(err)
            }
            .o(RxSchedulers.applyObservableSchedulers())
            .R0(usb.t0<UseCaseEvent<K>>(InProgress<K>()))
    }

    /**
     * Override this method for each UseCase.
     */
    abstract fun executeUseCase(requestValues: T?): usb<K>

    fun withRequestValues(
        requestValues: T?,
        block: (T) -> usb<K>
    ): usb<K> {
        // block runs only for non-null values; null gives a NullPointerException handed to usb.V
        // rather than thrown here.
        return requestValues?.let(block)
            ?: usb.V<K>(NullPointerException("No request values passed to the UseCase"))
    }
}
