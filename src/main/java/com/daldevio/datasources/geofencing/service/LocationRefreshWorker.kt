/*
 * Keeps the device location fresh in the background while any home has Away Mode active, as a
 * one-time WorkManager job that reschedules itself. The companion's enqueueWork starts the chain
 * under a unique name. doWork then checks sign-in, background location permission and Away Mode in
 * that order, and when any check fails it cancels the unique work and returns success so nothing
 * reruns. When all checks pass it requests one current location: a fix schedules the next run 15
 * minutes later, while a null result or an exception returns retry and falls back on the
 * one-minute exponential backoff. Every outcome may post a notification, if the remote flag and
 * notification permission allow it.
 */
package com.daldevio.datasources.geofencing.service

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.setUserEmail
import com.daldevio.base.logging.w
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.daldevio.datasources.location.LocationManager
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.google.android.gms.location.CurrentLocationRequest
import timber.log.Timber

/**
 * LocationRefreshWorker: refreshes the location of the device while Away Mode is active
 * on any home, and re-enqueues itself 15 minutes after each successful refresh.
 */
class LocationRefreshWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context.applicationContext, workerParams), KoinComponent, Loggable {

    override val domain = Domain.DATASOURCES
    override val fileName = "LocationRefreshWorker"

    /**
     * The companion is Loggable so Timber can log from the static helpers, which have no worker
     * instance.
     */
    companion object : Loggable {
        override val domain = Domain.DATASOURCES
        override val fileName = "LocationRefreshWorker"

        /**
         * Cancels by the same simple-class-name key that enqueueWork uses, so this stops a pending
         * delayed run as well as one already queued.
         */
        fun cancelWork(context: Context) {
            WorkManager.getInstance(context.applicationContext)
                .cancelUniqueWork(LocationRefreshWorker::class.java.simpleName)
        }

        /**
         * A delay of 0 runs as soon as the constraints allow; scheduleNextRefresh passes 15.
         */
        fun enqueueWork(context: Context, initialDelayInMinutes: Long = 0L) {
            // Besides a connected network, this also requires the battery not to be low, and the
            // run waits until both conditions hold.
            val networkConstraint = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()

            // The backoff applies only when doWork returns retry: with the exponential policy and
            // a one-minute base, successive retries wait about 1, 2, 4 minutes and so on.
            val workRequest = OneTimeWorkRequestBuilder<LocationRefreshWorker>()
                .addTag(LocationRefreshWorker::class.java.simpleName)
                .setInitialDelay(initialDelayInMinutes, TimeUnit.MINUTES)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    1L,
                    TimeUnit.MINUTES
                )
                .setConstraints(networkConstraint)
                .build()

            // REPLACE cancels any existing request under this name and puts this one in its place,
            // so at most one refresh chain exists at a time.
            WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork(
                    LocationRefreshWorker::class.java.simpleName,
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
            Timber.i(
                this@Companion,
                "LocationRefreshWorker enqueued with initial delay $initialDelayInMinutes minutes"
            )
        }
    }

    /**
     * Resolved from Koin on first access through userScope, so a run that stops before the
     * location step never resolves it.
     */
    private val userScopeLazy: Lazy<LocationManager> = inject()

    /**
     * Created only when a notification is actually posted.
     */
    private val notificationManagerLazy = lazy {
        NotificationManagerCompat.from(applicationContext)
    }

    private val userScope: LocationManager get() = userScopeLazy.value
    private val notificationManager: NotificationManagerCompat get() = notificationManagerLazy.value

    /**
     * All work runs on the IO dispatcher, and every early exit returns from this withContext
     * block.
     */
    override suspend fun doWork(): Result = withContext(LocalDispatchers.IO) {
        Timber.i(this@LocationRefreshWorker, "LocationRefreshWorker started")

        val user = UserManager.getSignedInUser()
        if (user == null) {
            Timber.w(
                this@LocationRefreshWorker,
                "User not signed in. Stopping location refresh."
            )
            // Success is returned rather than failure, so WorkManager neither retries nor backs
            // off; only a new enqueueWork call restarts the refresh.
            cancelWork(applicationContext)
            notifyRefreshResult(isSuccess = false)
            return@withContext Result.success()
        }

        // The email is attached to logs only when UserManager returns one.
        UserManager.getUserEmail(user)?.let { Timber.setUserEmail(it) }
        val userId = user.uid
        val permissionsGranted =
            KnownPermissions.isBackgroundLocationPermitted(applicationContext)

        if (!permissionsGranted) {
            Timber.w(
                this@LocationRefreshWorker,
                "Background location permission not granted. Stopping location refresh for user $userId"
            )
            cancelWork(applicationContext)
            notifyRefreshResult(isSuccess = false)
            return@withContext Result.success()
        } else {
            Timber.i(
                this@LocationRefreshWorker,
                "Background location permission for user $userId granted"
            )
        }

        // This is true only if a home list with an active Away Mode arrives within 10 seconds.
        // Lists with no active home are filtered out and do not end the wait. If nothing qualifies
        // in time, the TimeoutException is swallowed, firstOrNull yields null, orEmpty turns that
        // into an empty list, and the result is false. Other errors still propagate out of doWork.
        val anyAwayModeActive: Boolean = UserManager.getUserScope()
            .get<DeviceStateRepository>()
            .observeHomeDiffusers()
            .filter { homes ->
                homes.any { home -> home.awayMode.isActive }
            }
            // Wait for a maximum of 10 seconds for the DeviceStateRepository to populate Homes Data
            .timeout(10, TimeUnit.SECONDS, RxSchedulers.computation)
            .compose(RxSchedulers.applyFlowableIoSchedulers())
            .take(1)
            .asFlow()
            .catch { error -> if (error !is TimeoutException) throw error }
            .firstOrNull()
            .orEmpty()
            .isNotEmpty()

        if (!anyAwayModeActive) {
            Timber.i(this@LocationRefreshWorker, "Away Mode not active. Stopping location refresh for user $userId")
            cancelWork(applicationContext)
            // Away Mode being off is a normal end, so the notification reports success here.
            notifyRefreshResult(isSuccess = true)
            return@withContext Result.success()
        }

        val successfulRefresh = try {
            // Passes 10 seconds as 10,000 ms and accepts a cached fix up to 10 minutes (600,000
            // ms) old; only the first emitted value is used.
            val location = userScope.getCurrentLocation(
                10.toDuration(DurationUnit.SECONDS).inWholeMilliseconds,
                CurrentLocationRequest.Builder()
                    .setPriority(100)
                    .setMaxUpdateAgeMillis(10.toDuration(DurationUnit.MINUTES).inWholeMilliseconds)
                    .build()
            ).firstOrNull()
            if (location != null) {
                Timber.i(
                    this@LocationRefreshWorker,
                    "Location refresh successful for user $userId"
                )
                notifyRefreshResult(isSuccess = true)
                // Rescheduling happens only after a fix; the failure paths rely on retry backoff
                // instead.
                scheduleNextRefresh()
                true
            } else {
                Timber.i(
                    this@LocationRefreshWorker,
                    "Location refresh failed with null location for user $userId"
                )
                notifyRefreshResult(isSuccess = false)
                false
            }
        } catch (error: Exception) {
            // Any exception, including one from the location request, is treated like a null fix,
            // so the run retries.
            Timber.e(
                this@LocationRefreshWorker,
                "Location refresh failed with error for user $userId",
                error
            )
            notifyRefreshResult(isSuccess = false)
            false
        }

        // Retry reruns this same request after the backoff delay, so the permission and Away Mode
        // checks are repeated on every attempt.
        return@withContext if (successfulRefresh) Result.success() else Result.retry()
    }

    private fun notifyRefreshResult(isSuccess: Boolean) {
        // Silently skips the notification when the remote flag is off or notification permission
        // is missing.
        if (!FeatureFlags.Remote.isAwayModeEventNotificationEnabled ||
            !KnownPermissions.isNotificationsPermitted(applicationContext)
        ) return

        Timber.d(
            this@LocationRefreshWorker,
            "Location Refresh notification with result: $isSuccess, fired"
        )

        val notification = NotificationCompat.Builder(applicationContext, "pura_default_channel")
            .setSmallIcon(com.daldevio.base.R.mipmap.ic_pura_launcher)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentTitle("Location Refresh Event")
            .setContentText("Location refresh ${(if (isSuccess) "Successful" else "Failed")}")
            .build()

        // Posts with a fixed id, so each result replaces the previous refresh notification rather
        // than stacking.
        notificationManager.notify(123, notification)
    }

    /**
     * Goes through enqueueWork with REPLACE, so the next run takes over the unique name from the
     * current one.
     */
    private fun scheduleNextRefresh() =
        enqueueWork(applicationContext, 15L)
}
