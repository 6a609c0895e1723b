/*
 * Turns a geofence broadcast into a background WorkManager job that reports the enter or leave
 * transition to the backend for those of the user's diffusers whose away mode is active. The
 * companion's enqueue reads the transition and geofence ids from the intent, stores them as input
 * data and queues a network-constrained one-time request. doWork checks the transition, the
 * signed-in user and background location permission, and queues GeofencePermissionsRevokeWorker
 * instead when either check fails. refreshAndReport then filters the ids against fresh device
 * state, logs analytics, schedules LocationRefreshWorker and reports. A retry reruns all of doWork
 * with the same input.
 */
package com.daldevio.datasources.geofencing.service

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.AwayModeEventType
import com.daldevio.base.analytics.AwayModeTriggered
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.setUserEmail
import com.daldevio.base.logging.w
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import java.util.concurrent.TimeUnit
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.geofencing.GeofenceTransitionEnum as GeofenceTransition
import com.daldevio.datasources.geofencing.NotifyGeofencingActionUseCase as ReportGeofenceEventUseCase
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.GeofenceName

/**
 * Worker class for geofence transition triggers.
 * It reports status of geofence events with devices.
 */
class GeofenceEventWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), KoinComponent, Loggable {

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "GeofenceEventWorker"

    private val reportGeofenceEventUseCase: ReportGeofenceEventUseCase by inject()
    private val analytics: AnalyticsRepository by inject()
    /**
     * Lazy, so the compat manager is only built once a notification is actually shown.
     */
    private val notificationManager: NotificationManagerCompat by lazy { NotificationManagerCompat.from(
        applicationContext) }

    /**
     * Runs only after doWork has confirmed a signed-in user and background location permission.
     * The order is fixed: read devices, filter ids, log analytics, schedule the location refresh,
     * then report, so every retried run repeats each of these steps.
     */
    private suspend fun refreshAndReport(
        userId: String,
        diffuserIds: Array<String>,
        geofenceTransitionRaw: Int
    ): Result {
        Timber.i(this, "Background location permission for user $userId granted")

        // Refresh users known diffusers to get away mode state.
        val userDevices = UserManager.getUserScope().get<DeviceStateRepository>()
            .observeHomeDiffusers()
            .debounce(DEVICES_DEBOUNCE_MS, TimeUnit.MILLISECONDS, RxSchedulers.io)
            .blockingFirst()
        // Ids with no matching device, or whose away mode is not active, are dropped. For example,
        // input ["a","b"] where only "a" has active away mode gives {"a"}.
        val set = filterEnabledDiffuserIds(diffuserIds, userDevices)

        // Log event of entering/leaving diffusers geofencing
        val geofenceTransitionEnum = GeofenceTransition.findTransitionOrDefault(geofenceTransitionRaw)
        // Analytics are logged before the backend call, so they are recorded even when the report
        // later fails and is retried.
        logAwayModeEvents(geofenceTransitionEnum, set)

        // Scheduled on every run that reaches this point, regardless of whether the report that
        // follows succeeds.
        LocationRefreshWorker.enqueueWork(applicationContext, LOCATION_REFRESH_DELAY)
        return reportGeofenceEvent(userId, geofenceTransitionEnum, set)
    }

    private suspend fun reportGeofenceEvent(
        userId: String,
        transition: GeofenceTransition,
        diffuserIds: Set<String>
    ): Result {
        Timber.i(this, "Sending geofencing event ${transition.action} to backend for diffusers ${diffuserIds.joinToString()} and user $userId")
        // With no eligible diffusers there is nothing to send, so the work succeeds with no
        // backend call and no notification.
        if (diffuserIds.isEmpty()) {
            return Result.success()
        }
        // The first emission of the use case flow is skipped and only the second one is inspected.
        // If the flow completes with fewer than two values, single throws and the exception
        // propagates out of doWork.
        return when (val result = reportGeofenceEventUseCase.run(ReportGeofenceEventUseCase.NotifyGeofencingActionRequest(transition, diffuserIds)).drop(1).take(1).single()) {
            is Value<*> -> {
                Timber.i(this, "Geofence event - ${transition.action} reported for ${diffuserIds.joinToString()} and user $userId")
                // Debug-style notifications are shown only when the remote flag is on, and only
                // after a successful report.
                if (FeatureFlags.Remote.isAwayModeEventNotificationEnabled) {
                    showGeofenceNotifications(transition, diffuserIds)
                }
                Result.success()
            }

            is Fail<*> -> {
                Timber.e(this, "Geofence event reporting error diffusers ${diffuserIds.joinToString()} and user $userId", result.throwable)
                // Retry lets WorkManager rerun the job using the linear backoff set in enqueue.
                Result.retry()
            }

            else -> {
                // Any result that is neither Value nor Fail is also treated as retryable.
                Timber.w(this, "Geofence event reporting failure for diffusers ${diffuserIds.joinToString()} and user $userId because of $result response.")
                Result.retry()
            }
        }
    }

    private fun showGeofenceNotifications(
        geofenceTransition: GeofenceTransition,
        triggeringGeofences: Set<String>
    ) {
        // Without notification permission the loop is skipped and nothing is shown.
        if (KnownPermissions.isNotificationsPermitted(applicationContext)) {
            for (id in triggeringGeofences) {
                Timber.d(this, "Geofence notification for $id with transition($geofenceTransition) fired")
                val notification = NotificationCompat.Builder(applicationContext, "pura_default_channel")
                    .setSmallIcon(R.mipmap.ic_pura_launcher)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setContentTitle("Away Mode Event")
                    .setContentText("Diffuser ${id} - ${geofenceTransition.action} geofence")
                    .setSubText("Geofence transition")
                    .build()

                // The id's hash is the notification id, so a later transition for the same
                // diffuser replaces the earlier notification. Two ids with equal hashes would also
                // overwrite each other.
                notificationManager.notify(id.hashCode(), notification)
            }
        }
    }

    override suspend fun doWork(): Result {

        return withContext(LocalDispatchers.IO) {
            Timber.i(this@GeofenceEventWorker, "Geofence event reporting started")
            // A missing key reads as 0, which then goes through the isKnownTransition check below.
            val geofenceTransition: Int = inputData.getInt(KEY_GEOFENCE_TRANSITION, 0)
            // Throws if the key is absent. enqueue always sets it.
            val diffuserIds: Array<String> = inputData.getStringArray(KEY_DEVICE_IDS)!!


            if (!GeofenceTransition.isKnownTransition(geofenceTransition)) {
                // Invalid geofencing transition
                Timber.w(this@GeofenceEventWorker, "Invalid geofence transition: $geofenceTransition for diffusers - ${diffuserIds.joinToString()}")
                // Failure, not retry, because rerunning with the same invalid input cannot
                // succeed.
                return@withContext Result.failure()
            }

            val signedInUser = UserManager.getSignedInUser()

            if (signedInUser == null) {
                // The user must be signed out.
                GeofencePermissionsRevokeWorker.enqueue(applicationContext)
                // Success stops WorkManager from retrying. The revoke worker handles the
                // signed-out case instead.
                return@withContext Result.success()
            } else {
                // User is guaranteed to be present here.
                UserManager.getUserEmail(signedInUser)?.let { Timber.setUserEmail(it) }
                val userId = signedInUser.uid

                if (!KnownPermissions.isBackgroundLocationPermitted(applicationContext)) {
                    // Background location permission is missing.
                    GeofencePermissionsRevokeWorker.enqueue(applicationContext)
                    // Same handling as the signed-out case: queue the revoke worker and finish
                    // without retrying.
                    return@withContext Result.success()
                } else {
                    return@withContext refreshAndReport(userId, diffuserIds, geofenceTransition)
                }
            }
        }
    }

    private fun logAwayModeEvents(
        geofenceTransitionEnum: GeofenceTransition?,
        filteredDiffuserIds: Set<String>
    ) {
        // Any transition other than LEAVE, including null, is logged as ENTER.
        val eventType =
            if (geofenceTransitionEnum == GeofenceTransition.LEAVE) AwayModeEventType.LEAVE else AwayModeEventType.ENTER
        filteredDiffuserIds.forEach { id ->
            analytics.logEvent(
                AwayModeTriggered(
                    eventType,
                    if (FeatureFlags.Remote.isNewAwayModeEnabled) AnalyticsAppFlow.AWAY_MODE_V2 else AnalyticsAppFlow.AWAY_MODE,
                    id
                )
            )
        }
    }

    private fun filterEnabledDiffuserIds(
        triggeredIds: Array<String>,
        userDevices: List<HomeDiffuser>
    ): Set<String> {
        // The first device with a matching diffuserId decides the outcome. Duplicate triggered ids
        // collapse into one entry through toSet.
        return triggeredIds
            .filter { diffuserId ->
                userDevices.firstOrNull { it.diffuserId == diffuserId }?.awayMode?.isActive == true
            }
            .toSet()
    }

    companion object : Loggable {

        override val domain: Domain = Domain.DATASOURCES
        override val fileName: String = "GeofenceEventWorker"

        /**
         * The device stream must be quiet for 1500 ms before blockingFirst returns, which blocks
         * the IO thread for at least that long.
         */
        private const val DEVICES_DEBOUNCE_MS = 1500L
        /**
         * Passed straight to LocationRefreshWorker.enqueueWork, which interprets it.
         */
        private const val LOCATION_REFRESH_DELAY = 15L

        private const val KEY_GEOFENCE_TRANSITION = "key_geofence_transition"
        private const val KEY_DEVICE_IDS = "key_device_ids"


        @JvmStatic
        fun enqueue(context: Context, intent: Intent) {
            val geofencingEvent = GeofencingEvent.fromIntent(intent)
            // A null event skips this check and is rejected by the null check further down.
            if (geofencingEvent != null && geofencingEvent.hasError()) {
                Timber.e(this, "Geofencing event error: ${geofencingEvent.errorCode}")
                return
            }
            val geofenceTransition: Int? = geofencingEvent?.geofenceTransition
            // Each stored id is the last segment of the geofence request id, and this segment is
            // what the worker later compares against HomeDiffuser.diffuserId.
            val triggeringGeofences: Array<String>? = geofencingEvent?.triggeringGeofences
                ?.map { geofence: Geofence -> geofence.requestId }
                ?.map { GeofenceName.getLastSegment(it) }
                ?.toTypedArray()

            if (triggeringGeofences == null || geofenceTransition == null) {
                Timber.w(this, "GeofencingEventWorker failed to start for diffusers ${triggeringGeofences?.joinToString()}; geofencing transition $geofenceTransition")
                return
            }

            // The job waits for a connected network. With LINEAR backoff and a 5-minute base,
            // successive retry delays grow as 5, 10, 15 minutes and so on.
            val worker = OneTimeWorkRequest.Builder(GeofenceEventWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    5,
                    TimeUnit.MINUTES
                )
                .setInputData(
                    workDataOf(
                        KEY_GEOFENCE_TRANSITION to geofenceTransition,
                        KEY_DEVICE_IDS to triggeringGeofences
                        )
                )
                .addTag(GeofenceEventWorker::class.java.simpleName)
                .build()

            // The application context is used so the queued work does not hold on to the caller's
            // context.
            WorkManager.getInstance(context.applicationContext).enqueue(worker)
            Timber.d(this, "GeofenceEventWorker enqueued")
        }
    }
}
