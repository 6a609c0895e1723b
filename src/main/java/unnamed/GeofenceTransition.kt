/*
 * Maps Play Services geofence transition codes to enum values whose toString is a past-tense verb,
 * with ENTER and DWELL both giving "entered". Lookups scan entries linearly. Callers that must
 * reject unknown codes should check isKnownTransition first.
 */
package unnamed

import com.google.android.gms.location.Geofence
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.wtf
import timber.log.Timber

enum class GeofenceTransition(val action: String, val geofenceTransition: Int) {
    ENTER("entered", Geofence.GEOFENCE_TRANSITION_ENTER),
    DWELL("entered", Geofence.GEOFENCE_TRANSITION_DWELL),
    LEAVE("left", Geofence.GEOFENCE_TRANSITION_EXIT);

    override fun toString(): String = action

    /**
     * The companion itself is the Loggable handed to Timber.wtf, supplying domain and file name.
     */
    companion object : Loggable {
        override val domain = Domain.DATASOURCES
        override val fileName = "GeofenceTransitionEnum"

        private fun findByTransition(geofenceTransition: Int): GeofenceTransition? =
            entries.find { it.geofenceTransition == geofenceTransition }

        /**
         * Unknown codes never fail: they are logged and treated as ENTER, so an unrecognised exit
         * still reads as "entered".
         */
        fun resolveTransition(geofenceTransition: Int): GeofenceTransition {
            return findByTransition(geofenceTransition) ?: run {
                Timber.wtf(this, "Unknown geofence transition, returning $ENTER")
                ENTER
            }
        }

        fun isKnownTransition(geofenceTransition: Int): Boolean =
            findByTransition(geofenceTransition) != null
    }
}
