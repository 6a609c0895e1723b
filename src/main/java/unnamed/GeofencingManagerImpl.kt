/*
 * Registers and removes diffuser geofences through a GeofenceClient, with every event delivered to
 * one broadcast PendingIntent aimed at GeofenceBroadcastReceiver. scheduleDiffusers first checks
 * background location permission. It then turns a map of diffuser locations into two geofences
 * each and sends them all in a single request. Geofences are removed either by the IDs that
 * GeofenceName derives or by the shared PendingIntent. reportError only logs the throwable it is
 * given.
 */
package unnamed

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.datasources.geofencing.receiver.GeofenceBroadcastReceiver

class GeofencingManagerImpl(
    private val appContext: Context,
    private val locationManager: GeofenceClient
) : DiffuserTriggerScheduler, Loggable {

    override val domain: Domain = Domain.DATASOURCES

    override val fileName: String = "GeofencingManagerImpl"

    private fun buildDualLayerGeofences(
        diffuserId: String,
        latitude: Double,
        longitude: Double,
        radius: Float
    ): List<uz7> {
        a0h.i(this, "Building dual layer geofence for $diffuserId")
        // GeofenceName supplies the IDs for both layers. scheduleDiffuser removes geofences by the
        // same names, so the two must stay in step.
        val geofenceName = GeofenceName(diffuserId)

        // Outer layer: radius enlarged by 30%
        val outerGeofence = uz7.a()
            .f(geofenceName.outerName)
            .b(latitude,longitude, radius * 1.3f)
            .c(-1L)
            .g(3)
            .e(10 * 1000)
            .a()

        // Inner layer: exact radius, with a loitering delay
        val innerGeofence = uz7.a()
            .f(geofenceName.mainName)
            .b(latitude,longitude, radius)
            .c(-1L)
            .g(7)
            .d(30 * 1000)
            .e(10 * 1000)
            .a()

        // The outer ring comes before the inner one. For a 100 m radius, the list holds a 130 m
        // ring and a 100 m ring around the same centre.
        val geofenceList: List<uz7> = listOf(outerGeofence, innerGeofence)

        return geofenceList
    }

    /**
     * Packs all geofences into one request. enableInitialTrigger changes only the initial-trigger
     * setting.
     */
    private fun buildGeofencingRequest(
        geofencesToAdd: List<uz7>,
        enableInitialTrigger: Boolean
    ): p08 {
        val builder = p08.a()
        builder.d(if (enableInitialTrigger) 3 else 0)
        builder.b(geofencesToAdd)
        return builder.c()
    }

    /**
     * Despite the name, this only removes. It clears both layer IDs and the bare diffuser ID, so
     * the diffuser's geofences under any of those names are dropped.
     */
    override suspend fun scheduleDiffuser(diffuserId: String) {
        val geofenceName = GeofenceName(diffuserId)
        locationManager.removeGeofencesByIds(
            geofenceName.mainName, geofenceName.outerName, geofenceName.diffuserId
        )
    }

    override suspend fun scheduleDiffusers(
        diffuserIdsAndLocation: MutableMap<String, DiffuserLocation>,
        enableInitialTrigger: Boolean
    ) {
        // The check runs before anything is built, so without background location permission
        // nothing is registered and the caller gets an IllegalArgumentException.
        if (KnownPermissions.isBackgroundLocationPermitted(appContext).not()) {
            throw IllegalArgumentException("Cannot create geofence because of the invalid device entity or missing location permission")
        }

        val geofenceList : MutableList<uz7> = mutableListOf()

        // Each entry adds two geofences, so three diffusers produce a request with six.
        diffuserIdsAndLocation.forEach {
            val diffuserId: String = it.key
            val diffuserLocation: DiffuserLocation = it.value
            val geofences: List<uz7> = buildDualLayerGeofences(
                diffuserId,
                diffuserLocation.coordinates.latitude, diffuserLocation.coordinates.longitude, diffuserLocation.radius.meters
            )

            geofenceList.addAll(geofences)

        }

        if (geofenceList.isEmpty()) {
            return
        }

        val request = buildGeofencingRequest(
            geofencesToAdd = geofenceList,
            enableInitialTrigger = enableInitialTrigger

        )

        // All diffusers go in a single request that shares one PendingIntent. An empty map sends
        // no request.
        locationManager.addGeofences(getPendingIntent(), request)
    }

    override suspend fun scheduleIntent(
        pendingIntent: PendingIntent
    ) {
        // Removes every geofence registered with this PendingIntent. Passing getPendingIntent()
        // clears all diffusers added by scheduleDiffusers at once.
        locationManager.removeGeofencesByIntent(pendingIntent)
    }

    override fun getPendingIntent(): PendingIntent {
        val currentIntent =
            Intent(appContext, GeofenceBroadcastReceiver::class.java)
        currentIntent.action =
            "com.daldevio.device_common.receiver.GeofenceBroadcastReceiver.ACTION_GEOFENCE_EVENT"

        // From API 31 a mutability flag must be given. Mutable lets the sender fill in extras when
        // it fires the broadcast.
        val flag: Int =
            if (Build.VERSION.SDK_INT < 31) {
                PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            }
        // Request code 0, a fixed action and a fixed receiver mean every call matches the same
        // PendingIntent, updated in place. That is what lets removal by intent find earlier
        // registrations.
        return PendingIntent.getBroadcast(
            appContext, 0, currentIntent, flag
        )
    }

    override fun reportError(throwable: Throwable, errorMessage: String) {
        when(throwable){
            is SecurityException -> {
                // A SecurityException replaces the caller's message with a permission message.
                // Both paths log under the same method label.
                a0h.e(this, "User did not allow some permission!", throwable, "handleDeviceGeofenceEventError")
            }
            else -> {
                a0h.e(this, errorMessage, throwable, "handleDeviceGeofenceEventError")

            }
        }
    }

}
