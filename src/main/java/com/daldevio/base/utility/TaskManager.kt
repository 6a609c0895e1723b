/*
 * Tracks in-flight work by a caller-chosen callType string, for both coroutines and RxJava
 * streams. Coroutines run as children of one SupervisorJob. Rx streams are counted from
 * subscription until they finish. Each start adds one to the count for its callType and each end
 * takes one away. executeSafely reads those counts to skip duplicate calls. disposeAll and
 * disposeAllGracefully cancel the children, clear the registered disposables and reset the counts.
 */
package com.daldevio.base.utility

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import timber.log.Timber
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

class TaskManager : Loggable {
    override val domain: Domain = Domain.BASE
    override val fileName: String = "TaskManager"

    /**
     * Parent of every coroutine from getCoroutineScope; as a supervisor, one failing child does
     * not cancel its siblings or the parent.
     */
    private val parentJob = SupervisorJob()
    private val compositeDisposable = CompositeDisposable()

    /**
     * Number of active tasks per callType; a key is present only while its count is at least 1,
     * and every access goes through the instance lock.
     */
    private val runningCalls = mutableMapOf<String, Int>()

    @Synchronized
    private fun addRunningCall(callType: String) {
        val count = runningCalls[callType] ?: 0
        runningCalls[callType] = count + 1
    }

    @Synchronized
    private fun removeRunningCall(callType: String) {
        // Example: two launches of "sync" give 2, the first to finish leaves 1, the second removes
        // the key; a key that is already gone is ignored.
        runningCalls[callType]?.let { count ->
            if (count > 1) {
                runningCalls[callType] = count - 1
            } else {
                runningCalls.remove(callType)
            }
        }
    }

    fun disposeAll() {
        compositeDisposable.clear()

        synchronized(this) { runningCalls.clear() }
        // Cancelled children still run their completion handlers, and those handlers find the keys
        // already cleared and do nothing.
        parentJob.cancelChildren()
    }

    fun disposeAllGracefully(timeout: Long = 300L) {
        // Snapshot of the children; the waiter coroutines below use their own scope, so they are
        // not in it.
        val awaitJobs = parentJob.children.toList()
        val countDownLatch = CountDownLatch(awaitJobs.size)
        awaitJobs.forEach { job ->
            CoroutineScope(LocalDispatchers.IO).launch {
                try {
                    // Each child gets up to timeout milliseconds to finish by itself before it is
                    // cancelled.
                    withTimeout(timeout) {
                        job.join()
                    }
                } catch (e: TimeoutCancellationException) {
                    job.cancel(CancellationException("Forcefully shutting down due to timeout"))
                } finally {
                    countDownLatch.countDown()
                }
            }
        }
        // With no children the latch starts at zero and this returns at once; the wait is also
        // bounded, so the caller blocks about timeout at most.
        countDownLatch.await(timeout, TimeUnit.MILLISECONDS)

        compositeDisposable.clear()
        synchronized(this) { runningCalls.clear() }
    }

    /**
     * Holding the lock across isRunning and the increment inside launch means two concurrent calls
     * with the same callType cannot both start.
     */
    @Synchronized
    fun executeSafely(
        callType: String,
        coroutineDispatcher: CoroutineDispatcher = LocalDispatchers.main,
        checkUserScope: Boolean = false,
        block: suspend () -> Unit,
    ): Job? {
        // A call is skipped (null) while one of the same callType is in flight, or when a user scope is
        // required and empty.
        val shouldCall = when {
            isRunning(callType) -> false
            checkUserScope && !UserManager.isUserSignedIn() -> false
            else -> true
        }
        return if (shouldCall) {
            launch(callType = callType, coroutineDispatcher = coroutineDispatcher) { block() }
        } else null
    }

    /**
     * Adding parentJob makes every coroutine launched from this scope a child that the dispose
     * methods can reach.
     */
    fun getCoroutineScope(coroutineDispatcher: CoroutineDispatcher = LocalDispatchers.main): CoroutineScope =
        coroutineDispatcher.plus(parentJob).let { context ->
            CoroutineScope(context)
        }

    @Synchronized
    fun isRunning(callType: String): Boolean {
        return runningCalls.containsKey(callType)
    }

    fun launch(
        callType: String? = null,
        coroutineDispatcher: CoroutineDispatcher = LocalDispatchers.main,
        block: suspend () -> Unit,
    ): Job {
        // The count is raised before the coroutine starts, so isRunning is already true when
        // launch returns; a null callType is not tracked.
        callType?.let {
            addRunningCall(callType)
        }
        return getCoroutineScope(coroutineDispatcher).launch {
            block()
        }.apply {
            // Runs on normal completion, failure or cancellation, so the count always drops.
            invokeOnCompletion {
                callType?.let {
                    removeRunningCall(callType)
                }
            }
        }
    }

    @Synchronized
    fun printAll() {
        if (runningCalls.isNotEmpty()) {
            runningCalls.forEach {
                Timber.d(this, "${it.key}: ${it.value}")
            }
        } else {
            Timber.d(this, "TaskManager is empty")
        }
    }

    /**
     * Disposables added here are disposed by both dispose methods.
     */
    fun registerDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * Each subscription counts separately; doFinally lowers the count on completion, error or
     * disposal, and the stream is not added to compositeDisposable.
     */
    fun <T> setupFlowable(flowable: Flowable<T>, callType: String): Flowable<T> {
        return flowable
            .doOnSubscribe {
                addRunningCall(callType)
            }
            .doFinally {
                removeRunningCall(callType)
            }
    }

    fun <T> setupObservable(observable: Observable<T>, callType: String): Observable<T> {
        return observable
            .doOnSubscribe {
                addRunningCall(callType)
            }
            .doFinally {
                removeRunningCall(callType)
            }
    }

    fun <T> setupSingle(single: Single<T>, callType: String): Single<T> {
        return single
            .doOnSubscribe {
                addRunningCall(callType)
            }
            .doFinally {
                removeRunningCall(callType)
            }
    }

    fun unregisterDisposable(disposable: Disposable) {
        compositeDisposable.remove(disposable)
    }
}
