/*
 * Abstracts the io, main and computation schedulers so they can be swapped.
 */
package com.daldevio.base.rx

import io.reactivex.Scheduler

interface RxSchedulerProvider {

    fun io(): Scheduler

    fun main(): Scheduler

    fun computation(): Scheduler

}
