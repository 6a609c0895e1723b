/*
 * Registers geofences around the stored locations of the signed-in user's devices that have away
 * mode enabled, as a one-off WorkManager job, and clears all fences when no device qualifies or
 * background location is missing. The Scheduler companion enqueues the request. doWork resolves
 * DeviceService and GeofenceService from the user Koin scope keyed by user id, reads one snapshot
 * of the device list, clears the existing fences and passes the list to setupGeofences.
 * setupGeofences builds fences through createGeofence, registers them with GeofenceClient and
 * reports errors through logError.
 */
package com.daldevio.datasources.service

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.gms.location.Geofence
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.Loggable
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.d
import com.daldevio.base.utility.e
import com.daldevio.base.utility.w
import com.daldevio.datasources.entity.DeviceEntity
import com.daldevio.datasources.entity.DeviceLocationEntity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf
import unnamed.DeviceService
import unnamed.GeofenceClient
import unnamed.GeofenceService
import unnamed.GeofenceUtils
import unnamed.lnb

class GeofenceSetupWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), KoinComponent, Loggable {
    private val workerName: String = GeofenceSetupWorker::class.java.simpleName

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = workerName

    override suspend fun doWork(): Result = coroutineScope {

        //Check if user is signedIn
        val signedInUser = UserManager.getSignedInUser() ?: return@coroutineScope Result.failure()
        // A signed-in user whose n2() is null also ends the work with failure.
        val userId = signedInUser.n2() ?: return@coroutineScope Result.failure()
        val userScope = UserManager.getUserScope()
        val deviceService: DeviceService = userScope.get { parametersOf(userId) }
        val geoFenceService: GeofenceService = UserManager.getUserScope().get { parametersOf(userId) }

        //Load device list
        val deviceEntityList: List<DeviceEntity>? = deviceService.all().first()
        // Fences are registered only while background location is granted and some device
        // qualifies. Otherwise every fence is removed, and a removal error fails the work instead
        // of retrying it.
        if (KnownPermissions.isBackgroundLocationPermitted(applicationContext) &&
            deviceEntityList!!.any { it.awayModeSettings.shouldEnable && it.locationEntity != null }
        ) {
            // Update geofences, dropping the fences of devices that no longer qualify
            geoFenceService.removeAllFences()
            // The Result of setupGeofences is the value of this branch and so of doWork. An
            // exception from removeAllFences above is not caught here and propagates out of
            // doWork.
            setupGeofences(deviceEntityList!!)
        } else {
            return@coroutineScope try {
                geoFenceService.removeAllFences()
                Result.success()
            } catch (exception: Exception) {
                lnb.a.e(this@GeofenceSetupWorker, "Error while disabling all geofences", exception)
                Result.failure()
            }
        }
    }

    private suspend fun setupGeofences(deviceEntityList: List<DeviceEntity>): Result {
        // This uses the same predicate as doWork. Devices A (enabled, located), B (enabled, no
        // location) and C (disabled, located) give one fence, for A. An empty list becomes null.
        val geofenceList = deviceEntityList
            .filter { deviceEntity ->
                deviceEntity.awayModeSettings.shouldEnable && deviceEntity.locationEntity != null
            }.map { deviceEntity -> createGeofence(deviceEntity.deviceId, deviceEntity.locationEntity!!) }
            .takeIf { fences -> fences.isNotEmpty() }

        // If no device qualifies there is nothing to register, and the work counts as a success.
        if (geofenceList == null) return Result.success()

        try {
            lnb.a.d(this, "Setting geofences $geofenceList")
            val geofencingClient: GeofenceClient = getKoin().get()
            // The request includes dwelling transitions, and the pending intent from GeofenceUtils
            // is the target for the geofence events. A thrown error ends the work with failure
            // rather than retry.
            geofencingClient
                .addGeofences(GeofenceUtils.buildPendingIntent(), GeofenceUtils.buildGeofencingRequest(geofenceList, includeDwelling = true))
        } catch (exception: Exception) {
            logError(exception)
            return Result.failure()
        }

        return try {
            lnb.a.d(this, "Geofencing setup successful")
            Result.success()
        } catch (exception: Exception) {
            logError(exception)
            Result.failure()
        }
    }

    private fun logError(exception: Throwable) {
        // A SecurityException gets an extra warning about a missing permission before the common
        // error log.
        if (exception is SecurityException) {
            lnb.a.w(this, "User didn't allow some permission!")
        }
        lnb.a.e(this, "Error while creating geofences", exception)
    }


    /**
     * The device id becomes the fence request id, so each device has one fence: a circle with the
     * stored radius in meters around the stored latitude and longitude.
     */
    private fun createGeofence(
        id: String,
        deviceLocationFence: DeviceLocationEntity
    ): Geofence = GeofenceUtils.buildGeofence(
            requestId = id,
            latitude = deviceLocationFence.latitude,
            longitude = deviceLocationFence.longitude,
            radiusMeters = deviceLocationFence.radius,
        )

    companion object Scheduler: Loggable {
        override val domain: Domain = Domain.DATASOURCES
        override val fileName: String = GeofenceSetupWorker::class.java.simpleName

        // Each call enqueues a separate request with no initial delay, and the job runs once a
        // network connection is available.
        fun enqueue(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequestBuilder<GeofenceSetupWorker>()
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    5,
                    TimeUnit.MINUTES
                )
                .addTag(GeofenceSetupWorker::class.java.simpleName)
                .build()

            WorkManager.getInstance(context.applicationContext)
                .enqueue(request)

            lnb.a.d(this, "GeofenceSetupWorker enqueued")
        }
    }
}
