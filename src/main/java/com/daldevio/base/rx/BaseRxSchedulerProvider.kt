package com.daldevio.base.rx

import unnamed.eqe
import unnamed.qo
import unnamed.rpe

class BaseRxSchedulerProvider : RxSchedulerProvider {

    /**
     * Each method forwards to a different factory call; computation() and io() read the same class
     * through different members.
     */
    override fun io(): rpe = eqe.c()
    override fun main(): rpe = qo.c()
    override fun computation(): rpe = eqe.a()

}
