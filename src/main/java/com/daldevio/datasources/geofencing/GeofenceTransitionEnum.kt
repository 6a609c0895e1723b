/*
 * Maps integer geofence transition codes to entries that carry an action word. findTransition
 * scans the entries and returns null when no code matches. isKnownTransition checks that result,
 * and findTransitionOrDefault logs through the companion's Loggable identity, then falls back to
 * ENTER.
 */
package com.daldevio.datasources.geofencing

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.wtf
import timber.log.Timber

enum class GeofenceTransitionEnum(
    val action: String,
    val geofenceTransition: Int,
) {
    ENTER("entered", 1),
    DWELL("entered", 4),
    LEAVE("left", 2),
    ;

    /**
     * ENTER and DWELL both print as "entered", so the string alone cannot tell them apart.
     */
    override fun toString(): String = action

    companion object: Loggable {
        override val domain: Domain
            get() = Domain.DATASOURCES
        override val fileName: String
            get() = GeofenceTransitionEnum::class.java.simpleName

        fun isKnownTransition(geofenceTransition: Int): Boolean =
            GeofenceTransitionEnum.findTransition(geofenceTransition) != null

        /**
         * Example: code 3 matches no entry, so this logs the problem and returns ENTER.
         */
        fun findTransitionOrDefault(geofenceTransition: Int): GeofenceTransitionEnum = findTransition(geofenceTransition) ?: run{
            val defaultEnum = ENTER
            Timber.wtf(this, "Unknown geofence transition, returning $defaultEnum")
            defaultEnum
        }

        fun findTransition(geofenceTransition: Int): GeofenceTransitionEnum? =
            GeofenceTransitionEnum.entries.find { it.geofenceTransition == geofenceTransition }
    }
}
