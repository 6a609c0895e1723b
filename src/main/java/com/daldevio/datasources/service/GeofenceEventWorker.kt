/*
 * Turns a geofencing broadcast from Google Play services into a background WorkManager job that
 * reports the transition for the devices whose geofences fired. The companion's enqueue reads the
 * GeofencingEvent from the intent, stores the transition code and the triggering geofence request
 * ids (treated as device ids) as work input, and schedules a one-time job that needs a network
 * connection. When the job runs, doWork checks the transition and the signed-in user. If
 * background location is not permitted, it disables all geofences instead. Otherwise it keeps only
 * devices with away mode enabled, logs analytics, and returns the outcome of reporting through
 * GeofenceUseCase.
 */
package com.daldevio.datasources.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.android.gms.location.GeofencingEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.AwayModeEventType
import com.daldevio.base.analytics.AwayModeTriggered
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.Loggable
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.d
import com.daldevio.base.utility.e
import com.daldevio.base.utility.i
import com.daldevio.base.utility.w
import com.daldevio.datasources.entity.DeviceEntity
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.DeviceRepository
import unnamed.GeofenceManager
import unnamed.GeofenceRemover
import unnamed.GeofenceTransition
import unnamed.GeofenceUseCase
import unnamed.awaitValue
import java.util.concurrent.TimeUnit

/**
 * Worker to proceed with geofencing event received from Google's service.
 */
class GeofenceEventWorker(
    appContext: Context, workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams), KoinComponent, Loggable {

    override val domain = Domain.DATASOURCES
    override val fileName = "GeofenceEventWorker"

    private val useCase: GeofenceUseCase by inject()
    private val analyticsRepo: AnalyticsRepository by inject()
    private val notificationManager: NotificationManager by lazy {
        appContext.getSystemService(
            Context.NOTIFICATION_SERVICE,
        ) as NotificationManager
    }

    override suspend fun doWork(): Result {
        return coroutineScope {
            // A missing transition key reads as 0 and goes through the same isValid check; an
            // invalid code ends the job with failure, so WorkManager does not retry it.
            val geofenceTransition: Int = inputData.getInt(KEY_GEOFENCE_TRANSITION, 0)
            val deviceIdsStrArray: Array<String> = inputData.getStringArray(KEY_DEVICE_IDS)!!
            if (!GeofenceTransition.isValid(geofenceTransition)) {
                Timber.w(this@GeofenceEventWorker, "Invalid geofence transition ($geofenceTransition)")
                return@coroutineScope Result.failure()
            }

            // With nobody signed in, the event is dropped but the job reports success, so it is
            // not retried.
            val user = UserManager.signedInUser ?: return@coroutineScope Result.success()
            val userId = user.uid

            // Both collaborators come from the per-user scope, which is resolved only after a
            // signed-in user has been confirmed.
            val deviceRepository: DeviceRepository = UserManager.userScope.get()
            val geofenceManager: GeofenceManager = UserManager.userScope.get()

            if (KnownPermissions.isBackgroundLocationPermitted(applicationContext)) {
                val userDevices = deviceRepository.getDevices().awaitValue()!!
                val filteredDeviceIds = filteredDeviceIds(deviceIdsStrArray, userDevices)
                val transition = GeofenceTransition.fromValue(geofenceTransition)
                val tType =
                    if (transition == GeofenceTransition.ENTER) AwayModeEventType.ENTER else AwayModeEventType.LEAVE
                // Analytics are logged for every id received, including ids that filteredDeviceIds
                // dropped.
                deviceIdsStrArray.forEach {
                    analyticsRepo.logEvent(AwayModeTriggered(tType, it))
                }
                // The returned Result becomes the job's result: success when the filtered list is
                // empty or the report succeeds, and retry otherwise.
                sendGeofenceToBackend(transition, filteredDeviceIds)
            } else {
                // Without background location, all geofences are disabled rather than reported;
                // either outcome is final, because neither returns retry.
                try {
                    geofenceManager.disableAll()
                    return@coroutineScope Result.success()
                } catch (e: Exception) {
                    Timber.e(this@GeofenceEventWorker, "Error while disabling all geofences", e)
                    return@coroutineScope Result.failure()
                }
            }
        }
    }

    /**
     * Keeps the ids that match a user device with away mode enabled, preserving input order and
     * duplicates; every other id has its geofence removed so it stops firing. Removal errors are
     * logged and do not stop the loop. For example, ids [a, b] with device a enabled and b unknown
     * give [a], and b's geofence is removed.
     */
    private suspend fun filteredDeviceIds(
        deviceIds: Array<String>,
        userDevices: List<DeviceEntity>,
    ): List<String> {
        val filteredDevices = mutableListOf<String>()
        deviceIds.forEach { deviceId ->
            val device = userDevices.firstOrNull { it.deviceId == deviceId }
            if (device != null && device.awayModeSettings.isEnabled()) {
                filteredDevices += deviceId
            } else {
                try {
                    GeofenceRemover.remove(deviceId)
                } catch (e: Exception) {
                    GeofenceRemover.logError(e, "Error while removing geofence")
                }
            }
        }
        return filteredDevices
    }

    private suspend fun sendGeofenceToBackend(
        transition: GeofenceTransition,
        deviceIds: List<String>,
    ): Result {
        if (deviceIds.isEmpty()) {
            return Result.success()
        }
        // The first emission of the use-case flow is skipped and the second decides the result: a
        // Value means success, and a Fail or any other type means retry.
        when (val event = useCase.run(GeofenceUseCase.Params(transition, deviceIds.toSet())).drop(1).take(1).first()) {
            is Value<*> -> {
                Timber.i(this, "Geofence action reported")
                return Result.success()
            }

            is Fail -> {
                Timber.e(this, "Error while reporting geofence action", event.throwable)
                return Result.retry()
            }

            else -> Result.retry()
        }
        return Result.retry()
    }

    companion object : Loggable {

        override val domain: Domain = Domain.DATASOURCES
        override val fileName: String = "GeofenceEventWorker"

        private const val KEY_DEVICE_IDS = "key_device_ids"
        private const val KEY_GEOFENCE_TRANSITION = "key_geofence_transition"

        /**
         * Starts a new worker for a Geofence event returned from Google's service.
         */
        fun enqueue(context: Context, intent: Intent) {
            // fromIntent may return null; an event that carries an error is logged and nothing is
            // scheduled.
            val geofencingEvent: GeofencingEvent? = GeofencingEvent.fromIntent(intent)
            if (geofencingEvent?.hasError() == true) {
                Timber.e(this, "Geofencing event error: ${geofencingEvent.errorCode}")
                return
            }

            val transition = geofencingEvent?.geofenceTransition
            // The request id of each triggering geofence is used as a device id, matching how
            // filteredDeviceIds compares ids against DeviceEntity.deviceId.
            val deviceIds = geofencingEvent?.triggeringGeofences?.map { it.requestId }?.toTypedArray()
            if (deviceIds == null || transition == null) {
                Timber.w(this, "GeofencingEventWorker failed to start: device IDs - $deviceIds; geofencing transition $transition")
                return
            }

            val data = workDataOf(
                KEY_GEOFENCE_TRANSITION to transition,
                KEY_DEVICE_IDS to deviceIds
            )
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // With linear backoff, a retried run waits about 5 minutes multiplied by the attempt
            // count, for example 5, 10 and then 15 minutes. The class-name tag lets this work be
            // queried or cancelled by tag.
            val request = OneTimeWorkRequestBuilder<GeofenceEventWorker>()
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5L, TimeUnit.MINUTES)
                .setInputData(data)
                .addTag(GeofenceEventWorker::class.java.simpleName)
                .build()

            WorkManager.getInstance(context.applicationContext)
                .enqueue(request)

            Timber.d(this, "GeofenceEventWorker enqueued")
        }
    }
}
