/*
 * Declares the location data source: a background location refresher with start and stop calls,
 * current and last-known fixes with timeouts, search sessions, details for given coordinates,
 * settings checks and geofence management.
 */
package com.daldevio.datasources.location

import android.app.PendingIntent
import android.location.Location

import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationDetails

import kotlinx.coroutines.flow.Flow

interface LocationManager {

    fun startLocationRefresher()

    fun stopLocationRefresher()

    /**
     * Returns a Flow of nullable Location. The default timeout is 20 seconds, and a null request
     * leaves the choice of request to the implementation.
     */
    fun getCurrentLocation(
        timeoutInMillis: Long = 20_000L,
        currentLocationRequest: CurrentLocationRequest? = null
    ): Flow<Location?>

    /**
     * Suspends for up to 10 seconds by default and may return null.
     */
    suspend fun getLastKnownLocation(timeoutInMillis: Long = 10_000L): Location?

    fun createLocationSearchSession(): LocationSearchSession

    fun getLocationDetails(coordinates: Coordinates): Flow<LocationDetails?>

    suspend fun checkLocationSettings(settingsRequest: LocationSettingsRequest): LocationSettingsResponse

    /**
     * Geofences are added with a PendingIntent as the handler. Removal is either all at once by
     * that intent or one by one by name.
     */
    suspend fun addGeofences(
        handlePendingIntent: PendingIntent,
        request: GeofencingRequest
    )

    suspend fun removeAllGeofences(pendingIntent: PendingIntent)

    suspend fun removeGeofences(vararg geofenceNames: String)
}
