package unnamed

/**
 * A data class to hold the name of the geofence for the diffuser.
 * Each diffuser has two geofences (main and outer).
 */
internal data class GeofenceName(val diffuserId: String) {

    val mainName: String = "${diffuserId}_main"
    val outerName: String = "${diffuserId}_outer"

    companion object {
        /**
         * Returns the text after the last underscore, for example "abc_main" gives "main", and a
         * name with no underscore is returned whole.
         */
        fun getLastSegment(geofenceName: String): String = geofenceName.split("_").last()
    }
}
