/*
 * Supplies the production schedulers: RxJava's shared io and computation pools, and the Android
 * main thread for main().
 */
package com.daldevio.base.rx

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Scheduler

class BaseRxSchedulerProvider : RxSchedulerProvider {

    override fun io(): Scheduler = Schedulers.io()
    override fun main(): Scheduler = AndroidSchedulers.mainThread()
    override fun computation(): Scheduler = Schedulers.computation()

}
