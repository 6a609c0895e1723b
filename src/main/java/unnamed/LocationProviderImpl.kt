/*
 * Wraps the fused location, geofencing, settings and Places clients, plus the platform Geocoder,
 * behind GeofenceClient, turning their task and listener callbacks into suspend functions and
 * flows. Each Play services client is created lazily from the application context and shared by
 * the calls that need it. Suspend methods switch to the IO dispatcher, await the task and turn a
 * SecurityException into PermissionNeededException. Reverse geocoding and current-location
 * requests are bridged through callbackFlow: each callback sends a value or null with trySend and,
 * on failure, closes the flow with the cause.
 */
package unnamed

import android.app.PendingIntent
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import java.io.IOException
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import unnamed.GeofencingClient
import unnamed.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import unnamed.SettingsClient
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
import com.daldevio.datasources.geofencing.service.LocationRefreshWorker
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.minutes

internal class LocationProviderImpl(
    context: Context,
) : GeofenceClient,
    Loggable {
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "LocationProviderImpl"

    /**
     * The application context is kept rather than the caller's context, so a passed Activity is
     * not held by this long-lived object.
     */
    private val appContext = context.applicationContext
    /**
     * Created on first access, so building this class does not touch Play services until a
     * location call is made.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(
            appContext
        )
    }
    private val geofencingClient: GeofencingClient by lazy {
        LocationServices.getGeofencingClient(
            appContext
        )
    }
    private val settingsClient: SettingsClient by lazy { LocationServices.getSettingsClient(appContext) }
    private val googlePlacesClient: PlacesClient by lazy { Places.createClient(appContext) }

    /**
     * Runs inside the callbackFlow producer, so both the API 33 listener and the blocking pre-33
     * path send results the same way. Only the first address is mapped; an empty or null list
     * sends null. On success the channel is not closed; awaitClose keeps it open until the
     * collector cancels.
     */
    private fun ProducerScope<LocationDetails?>.handleAddresses(addresses: List<Address>?) {
        try {
            if (!addresses.isNullOrEmpty()) {
                Logger.i(this@LocationProviderImpl, "Address details found", function = "handleReceivedAddress")

                trySend(addresses.firstOrNull()?.toLocationAddress())
            } else {
                Logger.w(this@LocationProviderImpl, "No address details found", function = "handleReceivedAddress")

                trySend(null)
            }
        } catch (e: Exception) {
            // A mapping failure still sends null before closing, so a collector reading values
            // first sees null and then gets the exception.
            Logger.e(
                this@LocationProviderImpl,
                "Get location details error - callback",
                e,
                function = "handleReceivedAddress"
            )
            trySend(null)
            close(cause = e)
        }
    }

    /**
     * A formatted line such as "12 Main St, Springfield" is cut at the first comma, giving
     * addressLine1 "12 Main St". The city, region and country come from their own fields.
     */
    private fun Address.toLocationAddress(): LocationDetails {
        // Prefer the first formatted address line, otherwise build it from the street parts
        val addressLine = getAddressLine(0)
        // getAddressLine(0) returns null when the address has no formatted lines, which selects
        // the field-by-field branch below.
        return if (addressLine != null) {
            LocationDetails(
                addressLine1 = addressLine.substringBefore(","),
                addressLine2 = null,
                city = locality ?: subLocality ?: "",
                region = adminArea ?: subAdminArea,
                postalCode = postalCode ?: "",
                country = countryName ?: ""
            )
        } else {
            // If subThoroughfare, featureName and premises are all null, addressLine1 is empty.
            LocationDetails(
                addressLine1 = (subThoroughfare ?: featureName ?: premises ?: "").trim(),
                addressLine2 = thoroughfare ?: "",
                city = locality ?: subLocality ?: "",
                region = adminArea ?: subAdminArea,
                postalCode = postalCode ?: "",
                country = countryName ?: ""
            )
        }
    }

    override suspend fun addGeofences(
        pendingIntent: PendingIntent,
        request: GeofencingRequest,
    ) {
        // await throws the task's own exception. Only SecurityException is mapped below; any other
        // failure reaches the caller unchanged.
        withContext(LocalDispatchers.IO) {
            try {
                Logger.i(this@LocationProviderImpl, "Adding devices to geofencing", function = "addGeofences")
                geofencingClient
                    .addGeofences(request, pendingIntent)
                    .await()
            } catch (e: SecurityException) {
                Logger.w(
                    this@LocationProviderImpl,
                    "Location permission not allowed when adding geofences!",
                    function = "addGeofences"
                )
                throw PermissionNeededException("android.permission.ACCESS_FINE_LOCATION")
            }
        }
    }

    /**
     * Gets the last known location of the device, waiting at most [timeoutInMillis].
     *
     * Requires one of the location permissions (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION).
     *
     * @param timeoutInMillis The timeout in milliseconds.
     *
     * @return The last known location, or null if none is available.
     *
     * @throws [PermissionNeededException]
     * @throws [kotlinx.coroutines.TimeoutCancellationException]
     */
    override suspend fun getLastLocationWithTimeout(timeoutInMillis: Long): Location? =
        withContext(LocalDispatchers.IO) {
            // The timeout wraps only the await, so the dispatcher switch does not count towards
            // it. On expiry a TimeoutCancellationException propagates instead of returning null.
            withTimeout(timeoutInMillis) {
                try {
                    Logger.i(this@LocationProviderImpl, "Fetching last phone's location", function = "getLastKnownLocation")
                    fusedLocationClient.lastLocation.await()
                } catch (e: SecurityException) {
                    Logger.w(
                        this@LocationProviderImpl,
                        "Location permission not allowed when obtaining the last location",
                        function = "getLastKnownLocation"
                    )
                    throw PermissionNeededException("android.permission.ACCESS_FINE_LOCATION")
                }
            }
        }

    /**
     * Each call builds a new session that shares the single lazily created PlacesClient and gets
     * this provider.
     */
    override fun createPlaceSource(): LocationSearchSession =
        PlacesLocationSearchSession(googlePlacesClient, this)

    override fun getLocationDetails(coordinates: Coordinates): Flow<LocationDetails?> =
        callbackFlow {
            Logger.i(
                this@LocationProviderImpl,
                "Looking for address details based on coordinates",
                function = "getLocationDetails"
            )

            try {
                // Built from the application context. On devices before API 33 the getFromLocation
                // call below blocks, which is why the flow runs on the IO dispatcher.
                val geocoder = Geocoder(appContext)

                // The listener-based lookup is only available from API 33 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    coordinates.let {
                        geocoder.getFromLocation(
                            it.latitude,
                            it.longitude,
                            1,
                            object : Geocoder.GeocodeListener {
                                override fun onGeocode(addresses: MutableList<Address>) {
                                    handleAddresses(addresses)
                                }

                                override fun onError(errorMessage: String?) {
                                    // The listener reports only a message string, so it is wrapped
                                    // in an IOException to give the closed flow a throwable cause.
                                    val error = IOException(errorMessage)
                                    Logger.e(this@LocationProviderImpl, "Get location details error", error, function = "getLocationDetails")
                                    trySend(null)
                                    close(cause = error)
                                }
                            }
                        )
                    }
                } else {
                    val addresses: List<Address>? =
                        geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1)
                    handleAddresses(addresses)
                }
            } catch (e: Exception) {
                // Catches synchronous failures, such as the blocking lookup throwing IOException
                // or an invalid coordinate being rejected, and reports them like the listener's
                // onError path: null first, then close.
                Logger.e(this@LocationProviderImpl, "Get location details error", e, function = "getLocationDetails")
                trySend(null)
                close(cause = e)
            }

            // Keeps the producer suspended so the asynchronous listener can still send after the
            // try block returns; nothing needs releasing on close.
            awaitClose { }
        }.flowOn(LocalDispatchers.IO)

    override suspend fun removeGeofences(geofenceIds: Array<String>) {
        withContext(LocalDispatchers.IO) {
            Logger.i(
                this@LocationProviderImpl,
                "Removing geofence ${geofenceIds.joinToString()} from geofencing",
                function = "removeGeofence"
            )
            // Unlike addGeofences, a SecurityException is not mapped here and reaches the caller
            // as is.
            geofencingClient
                .removeGeofences(geofenceIds.toList())
                .await()
        }
    }

    override fun getCurrentLocation(
        timeoutInMillis: Long,
        currentLocationRequest: CurrentLocationRequest?,
    ): Flow<Location> =
        callbackFlow {
            val cancellationTokenSource = CancellationTokenSource()

            try {
                // timeoutInMillis is only used when no request is passed; a caller-supplied
                // request keeps its own duration.
                val locationRequest = currentLocationRequest
                    ?: CurrentLocationRequest.Builder()
                        .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                        .setDurationMillis(timeoutInMillis)
                        .setMaxUpdateAgeMillis(15.minutes.inWholeMilliseconds)
                        .setGranularity(0)
                        .build()

                // Task listeners added without an executor run on the main thread, so they use the
                // non-suspending trySend and close.
                fusedLocationClient.getCurrentLocation(locationRequest, cancellationTokenSource.token)
                    .addOnSuccessListener { location ->
                        Logger.i(this@LocationProviderImpl, "Current location retrieved", function = "getCurrentLocation")
                        trySend(location).isSuccess
                        // Closing right after the one send makes the flow emit a single location
                        // and then complete.
                        close()
                    }
                    .addOnFailureListener { exception ->
                        Logger.e(
                            this@LocationProviderImpl,
                            "Error retrieving current location",
                            exception,
                            function = "getCurrentLocation"
                        )
                        // Closing with the exception makes collection of the flow throw it.
                        close(cause = exception)
                    }
            } catch (e: SecurityException) {
                Logger.w(
                    this@LocationProviderImpl,
                    "Location permission not allowed when obtaining the last location",
                    function = "getCurrentLocation"
                )
                // The permission check fires synchronously when the request is made, so it is
                // caught here and not in the failure listener.
                close(cause = PermissionNeededException("android.permission.ACCESS_FINE_LOCATION"))
            }

            awaitClose {
                // Cancels a request still in flight when the collector stops early; after the task
                // has finished it has no effect.
                cancellationTokenSource.cancel()
            }
        }.flowOn(LocalDispatchers.IO)

    override suspend fun checkLocationSettings(request: LocationSettingsRequest): LocationSettingsResponse =
        withContext(LocalDispatchers.IO) {
            try {
                Logger.i(
                    this@LocationProviderImpl,
                    "Checking phone's location settings",
                    function = "checkLocationSettings"
                )
                // If the device settings do not satisfy the request, the task fails and await
                // throws its exception, often a ResolvableApiException, which is not caught here.
                settingsClient.checkLocationSettings(request).await()
            } catch (e: SecurityException) {
                Logger.w(
                    this@LocationProviderImpl,
                    "Location permission not allowed when checking Location settings",
                    function = "checkLocationSettings"
                )
                throw PermissionNeededException("android.permission.ACCESS_FINE_LOCATION")
            }
        }

    override suspend fun removeAllGeofences(pendingIntent: PendingIntent) {
        withContext(LocalDispatchers.IO) {
            Logger.i(
                this@LocationProviderImpl,
                "Removing devices associated with $pendingIntent from geofencing",
                function = "removeAllGeofences"
            )
            // Removes every geofence registered with this PendingIntent, whatever its id.
            geofencingClient
                .removeGeofences(pendingIntent)
                .await()
        }
    }

    /**
     * Does not wait for a location; it only enqueues the worker with the application context and
     * returns at once.
     */
    override fun refreshLocation() {
        Logger.i(this, "Starting location refresh")
        LocationRefreshWorker.enqueueWork(context = appContext)
    }
}
