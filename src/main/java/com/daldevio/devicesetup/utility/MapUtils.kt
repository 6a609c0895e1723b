/*
 * Spherical geometry on LatLng points using a fixed earth radius. Distance converts degrees to
 * radians, passes the latitude and longitude difference through the haversine formula, turns the
 * result back into a central angle, and multiplies by the radius to get meters. Offset runs the
 * opposite way: it converts meters and a heading into an angle and solves for the destination
 * point.
 */
package com.daldevio.devicesetup.utility

import com.google.android.gms.maps.model.LatLng

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Mean earth radius; it turns angles in radians into meters and back.
 */
private const val EARTH_RADIUS = 6371009.0 // Meters

/**
 * This is the inverse of haversine: angle = 2·asin(√h). For example, h = 1 gives π, two antipodal
 * points.
 */
fun haversineToAngle(x: Double): Double {
    return 2 * asin(sqrt(x))
}

/**
 * hav(x) = sin²(x/2), so hav(π) = 1.
 */
fun haversine(x: Double): Double {
    val sinTemp = sin(x * 0.5)
    return sinTemp * sinTemp
}

/**
 * All arguments are radians. The result is the haversine of the central angle between the two
 * points.
 */
fun haversineFormula(lat1: Double, lat2: Double, dLng: Double): Double {
    return haversine(lat1 - lat2) + haversine(dLng) * cos(lat1) * cos(lat2)
}

/**
 * Degrees are converted here, and the central angle is scaled to meters.
 */
fun LatLng.computeDistance(to: LatLng): Double {
    return distanceRadians(
        Math.toRadians(latitude),
        Math.toRadians(longitude),
        Math.toRadians(to.latitude),
        Math.toRadians(to.longitude)
    ) * EARTH_RADIUS
}

/**
 * distance is in meters and heading is in degrees clockwise from north. Both are shadowed by
 * radian values, with distance becoming an angle on the sphere.
 */
fun LatLng.computeOffset(distance: Double, heading: Double): LatLng {
    val distance = distance / EARTH_RADIUS
    val heading = Math.toRadians(heading)
    val fromLat = Math.toRadians(latitude)
    val fromLng = Math.toRadians(longitude)
    val cosDistance = cos(distance)
    val sinDistance = sin(distance)
    val sinFromLat = sin(fromLat)
    val cosFromLat = cos(fromLat)
    // This is the sine of the destination latitude, from the spherical law of cosines.
    val sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * cos(heading)
    val dLng = atan2(
        sinDistance * cosFromLat * sin(heading),
        cosDistance - sinFromLat * sinLat
    )
    // atan2 keeps dLng within ±π, but the sum is not wrapped, so the returned longitude can go
    // past ±180.
    return LatLng(Math.toDegrees(asin(sinLat)), Math.toDegrees(fromLng + dLng))
}

/**
 * Takes radians and returns the central angle in radians.
 */
fun distanceRadians(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    return haversineToAngle(haversineFormula(lat1, lat2, lng1 - lng2))
}
