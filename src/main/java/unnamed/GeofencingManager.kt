/*
 * Handles diffuser geofences with the location services. It adds geofences keyed by diffuser id
 * and location, removes one or all of them, reports event errors, and supplies the PendingIntent
 * that delivers geofence events.
 */
package unnamed

import android.app.PendingIntent
import com.daldevio.datasources.entity.diffuser.DiffuserLocation

/**
 * Registers and removes the geofences of diffusers with the location services.
 */
interface GeofencingManager {
    suspend fun addDeviceGeofences(
        diffuserIdsAndLocation: Map<String, DiffuserLocation>,
        enableInitialTrigger: Boolean = false
    )

    fun getGeofenceEventPendingIntent(): PendingIntent

    fun handleDeviceGeofenceEventError(throwable: Throwable, errorMessage: String)

    suspend fun removeAllUserGeofences(pendingIntent: PendingIntent)

    suspend fun removeDeviceGeofence(diffuserId: String)
}
