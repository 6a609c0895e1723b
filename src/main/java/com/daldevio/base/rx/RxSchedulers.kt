package com.daldevio.base.rx

import unnamed.awb
import unnamed.bxf
import unnamed.rpe
import unnamed.tc7
import unnamed.uk9
import unnamed.ul2

object RxSchedulers : uk9 {

    // Resolved from the Koin container
    private var schedulerProvider: RxSchedulerProvider = getKoin().j().d()
        .e(
            RxSchedulerProvider::class,
            null,
            null
        )

    /**
     * These getters ask the provider on every read, so they follow reset().
     */
    val main: rpe
        get() = schedulerProvider.main()

    val io: rpe
        get() = schedulerProvider.io()

    val computation: rpe
        get() = schedulerProvider.computation()

    fun reset() {
        schedulerProvider = getKoin().j().d()
            .e(
                RxSchedulerProvider::class,
                null,
                null
            )

    }

    /**
     * The lambdas read schedulerProvider when they run, not when they are built.
     */
    fun applyCompletableSchedulers() =
        ul2 { u ->
            u.t(schedulerProvider.io())
                .m(schedulerProvider.main())
        }

    /**
     * The *Io variants pass io() to both calls, where the others pass main() second.
     */
    fun applyCompletableIoSchedulers() =
        ul2 { u -> u.t(schedulerProvider.io()).m(schedulerProvider.io()) }

    fun <T : Any> applySingleSchedulers() =
        bxf<T, T> { u -> u.E(schedulerProvider.io()).A(schedulerProvider.main()) }

    fun <T : Any> applySingleIoSchedulers() =
        bxf<T, T> { u -> u.E(schedulerProvider.io()).A(schedulerProvider.io()) }

    fun <T : Any> applyObservableSchedulers() =
        awb<T, T> { u -> u.X0(schedulerProvider.io()).A0(schedulerProvider.main()) }

    fun <T : Any> applyObservableIoSchedulers() =
        awb<T, T> { u -> u.X0(schedulerProvider.io()).A0(schedulerProvider.io()) }

    fun <T : Any> applyFlowableSchedulers() =
        tc7<T, T> { u -> u.h0(schedulerProvider.io()).O(schedulerProvider.main()) }

    fun <T : Any> applyFlowableIoSchedulers() =
        tc7<T, T> { u -> u.h0(schedulerProvider.io()).O(schedulerProvider.io()) }

}
