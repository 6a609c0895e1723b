package unnamed

import com.daldevio.datasources.entity.diffuser.DiffuserLocation

/**
 * Keeps the phone's geofences in step with the away mode of the user's diffusers and reports
 * geofence actions to the back end.
 */
interface GeofencingRepository {
    fun addGeofences(diffuserIdsAndLocations: Map<String, DiffuserLocation>)

    suspend fun disableGeofencing()

    suspend fun removeAllGeofences()

    fun removeGeofence(diffuserId: String)

    suspend fun sendGeofencingAction(action: String, diffuserIds: Set<String>)

    suspend fun setGeofencingState(diffuserId: String, isEnabled: Boolean, location: DiffuserLocation?)

    suspend fun deleteLocation(diffuserId: String)
}
