/*
 * Wraps the Play services location clients, the Places client and the platform Geocoder behind the
 * LocationManager interface, creating each client from the application context on first use.
 * Suspending calls switch to the IO dispatcher, await the Play services Task and, where caught,
 * turn a SecurityException into a PermissionNeededException for fine location. Callback-based
 * lookups (current location, reverse geocoding) are exposed as cold flows built with callbackFlow,
 * so each collection starts a new request. Periodic refresh is handed to LocationRefreshWorker,
 * and place searches get a session object holding the shared Places client and this manager.
 */
package com.daldevio.datasources.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import java.io.IOException

import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.daldevio.base.entities.PermissionNeededException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationDetails
import com.daldevio.datasources.geofencing.service.LocationRefreshWorker

import kotlin.time.Duration.Companion.minutes

import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.tasks.await

import org.koin.core.annotation.Single

import timber.log.Timber

/**
 * This implementation allows usage of location services on the device without further manager injection whenever you need to interact with the user's location
 * Remember that some actions like getting or dealing with the user's location **require specific permissions to be set**.
 * Use [checkLocationSettings] to check the phone's location settings.
 * @param context used to initialize the Location providers. The initialization of its providers is done the first time a function requiring them is called
 */
@Single(binds = [LocationManager::class])
internal class LocationManagerImpl(context: Context) : LocationManager, Loggable {
    /**
     * Loggable members; the Timber helpers below receive this instance as their first argument.
     */
    override val domain = Domain.DATASOURCES
    override val fileName: String = "LocationProviderImpl"

    /**
     * The application context is kept instead of the given one so this singleton does not hold on
     * to an Activity or other short-lived context.
     */
    private val appContext = context.applicationContext

    /**
     * [FusedLocationProviderClient] initialized lazily
     */
    private val fusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(appContext)
    }

    /**
     * [SettingsClient] initialized lazily
     */
    private val locationSettingsClient by lazy {
        LocationServices.getSettingsClient(appContext)
    }

    /**
     * [GeofencingClient] initialized lazily
     */
    private val geofencingClient by lazy {
        LocationServices.getGeofencingClient(appContext)
    }

    /**
     * [PlacesClient] client for search places initialized lazily
     */
    private val googlePlacesClient by lazy {
        // The Places SDK must already be initialized when this first runs, otherwise createClient
        // throws.
        Places.createClient(appContext)
    }

    override fun createLocationSearchSession(): LocationSearchSession {
        // Each call creates a new session, but all sessions share the one lazily created Places
        // client.
        return LocationSearchSessionImpl(googlePlacesClient, this)
    }

    /**
     * If the settings are not satisfied, the awaited Task fails with an ApiException that is not
     * caught here and reaches the caller unchanged; only SecurityException is mapped.
     */
    override suspend fun checkLocationSettings(settingsRequest: LocationSettingsRequest): LocationSettingsResponse {
        return withContext(LocalDispatchers.IO) {
            try {
                Timber.i(this@LocationManagerImpl, "Checking phone's location settings", functionName = LocationManagerImpl::checkLocationSettings.name)

                locationSettingsClient.checkLocationSettings(settingsRequest).await()
            } catch (e: SecurityException) {
                Timber.w(
                    this@LocationManagerImpl,
                    "Location permission not allowed when checking Location settings",
                    functionName = LocationManagerImpl::checkLocationSettings.name
                )

                throw PermissionNeededException(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    override suspend fun getLastKnownLocation(timeoutInMillis: Long): Location? {
        return withContext(LocalDispatchers.IO) {
            // Null here means either the timeout elapsed or the provider has no cached location;
            // callers cannot tell the two apart. A non-positive timeout, for example 0, returns
            // null at once without querying the provider.
            withTimeoutOrNull(timeoutInMillis) {
                try {
                    Timber.i(this@LocationManagerImpl, "Fetching last phone's location", functionName = LocationManagerImpl::getLastKnownLocation.name)

                    fusedLocationProviderClient.lastLocation.await()
                } catch (e: SecurityException) {
                    Timber.w(
                        this@LocationManagerImpl,
                        "Location permission not allowed when obtaining the last location",
                        functionName = LocationManagerImpl::getLastKnownLocation.name
                    )

                    // Thrown inside withTimeoutOrNull, so it propagates to the caller instead of
                    // becoming a null result.
                    throw PermissionNeededException(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }
        }
    }

    override fun getCurrentLocation(timeoutInMillis: Long, currentLocationRequest: CurrentLocationRequest?): Flow<Location?> {
        return callbackFlow {
            val cancellationTokenSource = CancellationTokenSource()

            try {
                // A caller-supplied request is used as is, and timeoutInMillis is then ignored.
                // The default asks for high accuracy for at most timeoutInMillis, accepts a cached
                // fix up to 15 minutes (900000 ms) old, and matches granularity to the granted
                // permission, so coarse-only access yields a coarse fix.
                val request = currentLocationRequest
                    ?: CurrentLocationRequest.Builder()
                        .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                        .setDurationMillis(timeoutInMillis)
                        .setMaxUpdateAgeMillis(15.minutes.inWholeMilliseconds)
                        .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                        .build()

                // Task listeners registered without an executor run on the main thread; trySend
                // does not suspend, so it is usable from there.
                fusedLocationProviderClient.getCurrentLocation(
                    request,
                    cancellationTokenSource.token
                )
                .addOnSuccessListener { location ->
                    Timber.i(this@LocationManagerImpl, "Current location retrieved", functionName = LocationManagerImpl::getCurrentLocation.name)

                    // A successful Task may carry a null location, which is emitted as null before
                    // the flow completes.
                    trySend(location)
                    // Closing after the single value lets the collector finish normally instead of
                    // waiting forever.
                    close()
                }.addOnFailureListener { e ->
                    Timber.e(this@LocationManagerImpl, "Error retrieving current location", e, functionName = LocationManagerImpl::getCurrentLocation.name)

                    close(e)
                }
            } catch (e: SecurityException) {
                Timber.w(
                    this@LocationManagerImpl,
                    "Location permission not allowed when obtaining the last location",
                    functionName = LocationManagerImpl::getCurrentLocation.name
                )

                // A SecurityException thrown synchronously by getCurrentLocation ends the flow
                // with this exception, which the collector receives when collecting.
                close(PermissionNeededException(Manifest.permission.ACCESS_FINE_LOCATION))
            }

            // Runs when the channel closes or the collector cancels; cancelling the token stops a
            // location request that is still pending.
            awaitClose { cancellationTokenSource.cancel() }
        }.flowOn(LocalDispatchers.IO)
    }

    override fun startLocationRefresher() {
        Timber.i(this, "Starting location refresh")
        LocationRefreshWorker.enqueueWork(appContext)
    }

    override fun stopLocationRefresher() {
        Timber.i(this, "Stopping location refresh")
        LocationRefreshWorker.cancelWork(appContext)
    }

    /**
     * The permission is not checked before the call; a missing permission shows up as the
     * SecurityException handled below.
     */
    @SuppressLint("MissingPermission")
    override suspend fun addGeofences(handlePendingIntent: PendingIntent, request: GeofencingRequest) {
        withContext(LocalDispatchers.IO) {
            try {
                Timber.i(this@LocationManagerImpl, "Adding devices to geofencing", functionName = LocationManagerImpl::addGeofences.name)

                geofencingClient.addGeofences(request, handlePendingIntent).await()
            } catch (e: SecurityException) {
                Timber.w(
                    this@LocationManagerImpl,
                    "Location permission not allowed when adding geofences!",
                    functionName = LocationManagerImpl::addGeofences.name
                )

                throw PermissionNeededException(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    /**
     * Geofences are removed by request id; an empty vararg passes an empty list. No
     * SecurityException mapping here, so failures propagate as thrown by await.
     */
    override suspend fun removeGeofences(vararg geofenceNames: String) {
        withContext(LocalDispatchers.IO) {
            Timber.i(
                this@LocationManagerImpl,
                "Removing geofence ${geofenceNames.joinToString()} from geofencing",
                functionName = "removeGeofence"
            )

            geofencingClient.removeGeofences(geofenceNames.toList()).await()
        }
    }

    override suspend fun removeAllGeofences(pendingIntent: PendingIntent) {
        withContext(LocalDispatchers.IO) {
            Timber.i(
                this@LocationManagerImpl,
                "Removing devices associated with $pendingIntent from geofencing",
                functionName = LocationManagerImpl::removeAllGeofences.name
            )

            // Removes every geofence registered with this PendingIntent.
            geofencingClient.removeGeofences(pendingIntent).await()
        }
    }

    override fun getLocationDetails(coordinates: Coordinates): Flow<LocationDetails?> {
        return callbackFlow {
            Timber.i(
                this@LocationManagerImpl,
                "Looking for address details based on coordinates",
                functionName = LocationManagerImpl::getLocationDetails.name
            )

            try {
                // A new Geocoder per call, using the device's default locale; the requested
                // maximum of 1 result means at most one address comes back.
                val geocoder = Geocoder(appContext)

                // From API 33 the lookup is asynchronous through a listener; below it, the
                // deprecated blocking call runs on the IO dispatcher set by flowOn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1, object : Geocoder.GeocodeListener {
                        override fun onGeocode(addresses: MutableList<Address>) {
                            handleReceivedAddress(addresses)
                        }

                        override fun onError(errorMessage: String?) {
                            // Wrapped in an IOException so the collector receives a Throwable;
                            // null is sent first so a value is emitted before the flow fails.
                            val error = IOException(errorMessage)
                            Timber.e(this@LocationManagerImpl, "Get location details error - callback", error, functionName = LocationManagerImpl::getLocationDetails.name)
                            trySend(null)
                            close(error)
                        }
                    })
                } else {
                    @Suppress("DEPRECATION")
                    val addresses = geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1)

                    handleReceivedAddress(addresses)
                }
            } catch (e: Exception) {
                // Covers synchronous failures such as the IllegalArgumentException Geocoder throws
                // for a latitude outside -90..90 (for example 95.0) or an IOException from the
                // blocking lookup: null is sent and the flow is closed with that exception.
                Timber.e(this@LocationManagerImpl, "Get location details error", e, functionName = LocationManagerImpl::getLocationDetails.name)

                trySend(null)
                close(e)
            }

            // Suspends until an error path closes the channel or the collector cancels; there is
            // nothing to release, hence the empty block.
            awaitClose { }
        }.flowOn(LocalDispatchers.IO)
    }

    /**
     * Utility function to handle the addresses provided from the Geocoder. It sends the first Address transformed in [LocationDetails]
     * @param addresses the list of Address to handle
     */
    private fun ProducerScope<LocationDetails?>.handleReceivedAddress(addresses: List<Address>?) {
        try {
            // Null and empty results are treated alike: for an empty list, null is emitted without
            // closing the flow.
            if (addresses.isNullOrEmpty()) {
                Timber.w(this@LocationManagerImpl, "No address details found", functionName = "handleReceivedAddress")

                trySend(null)
            } else {
                Timber.i(this@LocationManagerImpl, "Address details found", functionName = "handleReceivedAddress")

                // Only the first address is turned into details, since the lookup asks for one
                // result at most.
                val details = addresses.firstOrNull()?.asLocationDetails()
                trySend(details)
            }
        } catch (e: Exception) {
            // Exceptions raised while converting the address are reported as a null value followed
            // by closing the flow with the error.
            Timber.e(this@LocationManagerImpl, "Get location details error - callback", e, functionName = "handleReceivedAddress")

            trySend(null)
            close(e)
        }
    }

    /**
     * Transform an [Address] into a [LocationDetails] instance
     */
    private fun Address.asLocationDetails(): LocationDetails {
        val number: String
        val street: String?

        //getAddressLine first element is usually "street number, street name"
        val addressFirstPart = getAddressLine(0)

        // When an address line exists, only its text before the first comma is used and the street
        // is left null.
        if (addressFirstPart != null) {
            //Sometimes it's only the street number or the street name as the address info
            street = null
            // For example "12, Main Street" gives number "12"; a line without a comma, such as
            // "Main Street", becomes the whole number value.
            number = addressFirstPart.substringBefore(",")
        } else {
            // When there is no address line, the number falls back from subThoroughfare to
            // featureName to premises, then to an empty string, with surrounding spaces trimmed.
            number = (subThoroughfare ?: featureName ?: premises ?: "").trim()
            // Here street falls back to an empty string, so it is null only in the address-line
            // branch. For example, subThoroughfare null and featureName " 7 " give number "7".
            street = thoroughfare ?: ""
        }

        // Every field except addressLine2 and region defaults to an empty string; region stays
        // null when both adminArea and subAdminArea are missing, and city falls back from locality
        // to subLocality.
        return LocationDetails(
            addressLine1 = number,
            //Sometimes we only get a number
            addressLine2 = street,
            //Sometimes subLocality is usually the name of the far-areas
            city = locality ?: subLocality ?: "",
            region = adminArea ?: subAdminArea,
            postalCode = postalCode ?: "",
            country = countryName ?: ""
        )
    }
}
