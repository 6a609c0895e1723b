package com.daldevio.datasources.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.Loggable
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.d
import java.util.concurrent.TimeUnit
import unnamed.a72
import unnamed.jsc
import unnamed.k98
import unnamed.lnb
import unnamed.m43
import unnamed.qk6
import unnamed.t46
import unnamed.v68
import unnamed.wq9
import unnamed.xv3
import unnamed.y46

/**
 * A background worker that periodically triggers a location refresh for the device.
 *
 * It runs on a fixed schedule (every 15 minutes), uses `qk6` to request a fresh location,
 * and cancels its own periodic work when none of the signed-in user's devices needs it.
 */
class TimedGpsRefreshWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context.applicationContext, workerParams),
    t46,
    Loggable {
    override val domain = Domain.DATASOURCES
    override val fileName = "TimedGpsRefreshWorker"

    /**
     * Resolved lazily, so runs that return before the refresh never look up the provider.
     */
    private val locationProvider: qk6 by lazy(y46.b()) {
        getKoin().i().d().e<qk6>(qk6::class, null, null)
    }

    override suspend fun doWork(): Result = a72.e {
        lnb.a.d(this@TimedGpsRefreshWorker, "TimedGpsRefresher started")

        // Identifier of the signed-in user, used to resolve that user's devices
        val uid = UserManager.signedInUser?.n2() ?: return@e Result.success()

        // Skip the refresh if background location access is not granted
        if (!KnownPermissions.isBackgroundLocationPermitted(applicationContext)) {
            // Unlike the no-device case below, missing permission leaves the periodic schedule
            // running.
            return@e Result.success()
        }

        // Resolve the device repository from the user scope, parameterized with the user's identifier
        val scope = UserManager.userScope
        val deviceRepository = scope.e<m43>(m43::class, null) { v68.b(uid) }
        val devices = wq9.a(deviceRepository.f())!!

        // Only refresh location if at least one device requires it
        val shouldRefreshLocation = devices.any { it.awayModeSettings.a() }

        // Cancellation uses the same unique name as enqueue, so no further runs happen until
        // enqueue is called again.
        if (!shouldRefreshLocation) {
            lnb.a.d(this@TimedGpsRefreshWorker, "Location permission not granted. Stopping location refresh.")
            // Cancel the periodic work since no device needs location refreshes.
            jsc.g(applicationContext)
                .a(TimedGpsRefreshWorker::class.java.simpleName)
            return@e Result.success()
        }

        locationProvider.a()

        lnb.a.d(this@TimedGpsRefreshWorker, "Location refresh successful")
        Result.success()
    }

    companion object : Loggable {
        override val domain = Domain.DATASOURCES
        override val fileName = "TimedGpsRefreshWorker"

        /**
         * Enqueues a periodic instance of this worker.
         *
         * @param context A context used to access the application's WorkManager instance.
         */
        fun enqueue(context: Context) {
            // The class's simple name serves as both tag and unique work name; the cancellation in
            // doWork depends on it matching.
            val workRequest: k98 = k98.a(
                TimedGpsRefreshWorker::class.java,
                15L,
                TimeUnit.MINUTES
            )
                .a(TimedGpsRefreshWorker::class.java.simpleName)
                .b()

            // KEEP leaves an existing schedule under this name untouched, so repeated enqueue
            // calls do not restart the 15-minute period.
            jsc.g(context.applicationContext)
                .d(TimedGpsRefreshWorker::class.java.simpleName, xv3.KEEP, workRequest)

            lnb.a.d(this, "TimedGpsRefreshWorker enqueued")
        }
    }
}
