package com.daldevio.base.rx

import unnamed.rpe

/**
 * RxSchedulers reads all three schedulers through this interface.
 */
interface RxSchedulerProvider {

    fun io(): rpe

    fun main(): rpe

    fun computation(): rpe

}
