package com.daldevio.datasources.geofencing

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.geofencing.receiver.GeofenceBroadcastReceiver
import com.daldevio.datasources.location.LocationManager
import org.koin.core.annotation.Single
import unnamed.DiffuserGeofenceIds
import unnamed.GeofencingManager
import timber.log.Timber

/**
 * Koin keeps one instance and hands it out wherever a GeofencingManager is injected.
 */
@Single(binds = [GeofencingManager::class])
class GeofencingManagerImpl(
    private val appContext: Context,
    private val locationManager: LocationManager,
) : GeofencingManager, Loggable {

    override val domain: Domain = Domain.DATASOURCES
    override val fileName = "GeofencingManagerImpl"

    private fun buildDeviceGeofence(
        deviceId: String,
        lat: Double,
        long: Double,
        radius: Float
    ): Geofence {
        // Single circle with the device id as request id. -1 means the geofence never expires, and
        // alerts may be delayed up to 10000 ms (10 s). There is no dwell transition here.
        return Geofence.Builder()
            .setRequestId(deviceId)
            .setCircularRegion(lat, long, radius)
            .setNotificationResponsiveness(10000)
            .setExpirationDuration(-1)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
            .build()
    }

    /**
     * Builds an outer and an inner geofence around the diffuser.
     */
    private fun buildDualLayerGeofence(
        diffuserId: String,
        lat: Double,
        long: Double,
        radius: Float
    ): List<Geofence> {
        Timber.i(this, "Building dual layer geofence for $diffuserId")
        val diffuserGeofenceIds = DiffuserGeofenceIds(diffuserId)
        // The outer ring reports only enter and exit. Example: a 100 m diffuser radius gives a 130
        // m outer circle.
        val geofence1 = Geofence.Builder()
            // Set the request ID of the geofence. This is a string to identify this
            // geofence.
            .setRequestId(diffuserGeofenceIds.outerGeofenceId)
            // Set the circular region of this geofence. This one is 1.3 times the diffuser
            // radius.
            .setCircularRegion(
                lat,
                long,
                radius * 1.3f
            )
            .setExpirationDuration(-1)
            // Set the transition types of interest. Alerts are only generated for these
            // transitions. We track enter and exit transitions here.
            .setTransitionTypes(
                Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT
            )
            // Set the best-effort delay in milliseconds for delivering geofence notifications.
            .setNotificationResponsiveness(10000)
            // Create the geofence.
            .build()
        // DWELL fires only after the device stays inside for the loitering delay of 30000 ms (30
        // s).
        val geofence2 = Geofence.Builder()
            // Set the request ID of the geofence. This is a string to identify this
            // geofence.
            .setRequestId(diffuserGeofenceIds.innerGeofenceId)
            // Set the circular region of this geofence. This one is 1 times the diffuser
            // radius.
            .setCircularRegion(
                lat,
                long,
                radius
            )
            .setExpirationDuration(-1)
            // Set the transition types of interest. Alerts are only generated for these
            // transitions. We track enter, dwell and exit transitions here.
            .setTransitionTypes(
                Geofence.GEOFENCE_TRANSITION_ENTER
                        or Geofence.GEOFENCE_TRANSITION_DWELL
                        or Geofence.GEOFENCE_TRANSITION_EXIT
            )
            .setLoiteringDelay(30000)
            .setNotificationResponsiveness(10000)
            // Create the geofence.
            .build()
        // Outer comes first, then inner. Both share the diffuser's centre and are added in one
        // request.
        return listOf(geofence1, geofence2)
    }


    private fun getGeofencingRequest(
        geofencesToAdd: List<Geofence>,
        enableInitialTrigger: Boolean
    ): GeofencingRequest {
        // A trigger value of 0 sends no initial events, so only later transitions arrive.
        return GeofencingRequest.Builder()
            // With the initial trigger enabled, enter and exit events are also sent for the
            // position the device is already at. Otherwise only later transitions are notified.
            .setInitialTrigger(if (enableInitialTrigger) GeofencingRequest.INITIAL_TRIGGER_ENTER or GeofencingRequest.INITIAL_TRIGGER_EXIT else 0)
            .addGeofences(geofencesToAdd)
            .build()
    }

    /**
     * Convenience form for a single device. It takes the same permission check and registration
     * path as the map version.
     */
    suspend fun addDeviceGeofence(
        deviceId: String,
        deviceLocation: DiffuserLocation,
        enableInitialTrigger: Boolean
    ) {
        addDeviceGeofences(
            mapOf(deviceId to deviceLocation),
            enableInitialTrigger
        )
    }

    override suspend fun addDeviceGeofences(
        diffuserIdsAndLocation: Map<String, DiffuserLocation>,
        enableInitialTrigger: Boolean
    ) {
        // Only the background-location permission is checked here. Without it nothing is
        // registered and IllegalArgumentException is thrown.
        if (!KnownPermissions.isBackgroundLocationPermitted(appContext)) {
            throw IllegalArgumentException(
                "Cannot create geofence because of the invalid device entity or missing location permission"
            )
        }

        // Each diffuser adds two geofences, so 3 diffusers give 6 entries in one request.
        val geofencesToAdd = mutableListOf<Geofence>()
        for ((diffuserId, diffuserLocation) in diffuserIdsAndLocation) {
            val dualLayerGeofence = buildDualLayerGeofence(
                diffuserId,
                diffuserLocation.coordinates.latitude,
                diffuserLocation.coordinates.longitude,
                diffuserLocation.radius.meters
            )
            geofencesToAdd.addAll(dualLayerGeofence)
        }
        if (geofencesToAdd.isEmpty()) return
        val geofenceRequest: GeofencingRequest = getGeofencingRequest(
            geofencesToAdd,
            enableInitialTrigger
        )
        // The same PendingIntent is later used by removeAllUserGeofences, so the receiver must
        // match it.
        locationManager.addGeofences(getGeofenceEventPendingIntent(), geofenceRequest)
    }

    override fun getGeofenceEventPendingIntent(): PendingIntent {
        val intent =
            Intent(appContext, GeofenceBroadcastReceiver::class.java).apply { action = "com.daldevio.device_common.receiver.GeofenceBroadcastReceiver.ACTION_GEOFENCE_EVENT" }
        // From Android 12 (S) a mutability flag is required. Mutable lets location services attach
        // the event data to the broadcast.
        val flag = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        }
        // Request code 0, a fixed action and FLAG_UPDATE_CURRENT return the same PendingIntent on
        // every call, instead of creating a new one.
        return PendingIntent.getBroadcast(
            appContext,
            0,
            intent,
            flag
        )
    }

    override fun handleDeviceGeofenceEventError(throwable: Throwable, errorMessage: String) {
        // For SecurityException a fixed message is logged and errorMessage is ignored.
        when (throwable) {
            is SecurityException -> {
                Timber.e(this, "User did not allow some permission!", throwable, "handleDeviceGeofenceEventError")
            }

            else -> {
                Timber.e(this, errorMessage, throwable, "handleDeviceGeofenceEventError")
            }
        }
    }

    override suspend fun removeAllUserGeofences(pendingIntent: PendingIntent) {
        locationManager.removeAllGeofences(pendingIntent)
    }

    override suspend fun removeDeviceGeofence(diffuserId: String) {
        val diffuserGeofenceIds = DiffuserGeofenceIds(diffuserId)
        // Includes sharedGeofenceId, which addDeviceGeofences never creates here.
        locationManager.removeGeofences(
            *arrayOf(
                diffuserGeofenceIds.innerGeofenceId,
                diffuserGeofenceIds.outerGeofenceId,
                diffuserGeofenceIds.sharedGeofenceId
            )
        )
    }
}
