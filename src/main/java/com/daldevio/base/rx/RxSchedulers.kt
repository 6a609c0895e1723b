/*
 * Gives global access to the schedulers of the RxSchedulerProvider bound in Koin. It also provides
 * transformers that subscribe on io and deliver on main or io. The provider is fetched when the
 * object first initialises and again on reset(). The properties and transformers read it when they
 * are called.
 */
package com.daldevio.base.rx

import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.Scheduler
import io.reactivex.FlowableTransformer
import org.koin.core.component.KoinComponent
import io.reactivex.CompletableTransformer

object RxSchedulers : KoinComponent {

    // Resolved from the Koin container
    private var schedulerProvider: RxSchedulerProvider = getKoin().get(
            RxSchedulerProvider::class,
            null,
            null
        )

    /**
     * Each read asks the current provider, so values follow reset().
     */
    val main: Scheduler
        get() = schedulerProvider.main()

    val io: Scheduler
        get() = schedulerProvider.io()

    val computation: Scheduler
        get() = schedulerProvider.computation()

    /**
     * Fetches the provider again so that a binding registered after startup applies to later
     * calls.
     */
    fun reset() {
        schedulerProvider = getKoin().get(
                RxSchedulerProvider::class,
                null,
                null
            )

    }

    /**
     * The lambda reads schedulerProvider when the transformer is applied via compose, so a reset()
     * before then changes the schedulers. subscribeOn places the upstream work on io; observeOn
     * moves downstream delivery to main.
     */
    fun applyCompletableSchedulers() =
        CompletableTransformer { u ->
            u.subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.main())
        }

    /**
     * The Io variants keep both subscription and delivery on io, with no hop to the main thread.
     */
    fun applyCompletableIoSchedulers() =
        CompletableTransformer { u -> u.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.io()) }

    fun <T : Any> applySingleSchedulers() =
        SingleTransformer<T, T> { u -> u.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.main()) }

    fun <T : Any> applySingleIoSchedulers() =
        SingleTransformer<T, T> { u -> u.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.io()) }

    fun <T : Any> applyObservableSchedulers() =
        ObservableTransformer<T, T> { u -> u.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.main()) }

    fun <T : Any> applyObservableIoSchedulers() =
        ObservableTransformer<T, T> { u -> u.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.io()) }

    fun <T : Any> applyFlowableSchedulers() =
        FlowableTransformer<T, T> { u -> u.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.main()) }

    fun <T : Any> applyFlowableIoSchedulers() =
        FlowableTransformer<T, T> { u -> u.subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.io()) }

}
