package unnamed

/**
 * Request ids of the geofences around one diffuser. Each id ends with "_" and the diffuser id, so
 * the geofence event worker reads the diffuser id back as the last segment.
 */
data class DiffuserGeofenceIds(val diffuserId: String) {
    val outerGeofenceId: String = "outer_$diffuserId"
    val innerGeofenceId: String = "inner_$diffuserId"
    val sharedGeofenceId: String = "shared_$diffuserId"
}
