/*
 * Turns search commands into a flow of place predictions and of coordinates with reverse-geocoded
 * details, using a Places client and a geocoding client. Callers push LocationSearchEvent values
 * through runCommand into a shared flow. The results flow debounces those commands, and
 * transformLatest cancels the request still running for an older command when a newer one arrives.
 * Both request builders use one autocomplete session token and bridge callback-based tasks into
 * flows. The closed flag is set after a failed request and after any place fetch that returns, and
 * once set, every later command fails with LocationSearchSessionClosedException.
 */
package unnamed

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.datasources.location.CannotFetchLocationDetailsException
import com.daldevio.datasources.location.CannotFetchLocationPredictionsException
import com.daldevio.datasources.location.LocationSearchSessionClosedException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

@Suppress("OPT_IN_USAGE")
class PlacesLocationSearchSession(
    googlePlacesClient: PlacesClient,
    private val locationManager: GeofenceClient
) : LocationSearchSession, Loggable {
    /**
     * Handles both autocomplete and place-detail requests, so each of them carries the same
     * session token.
     */
    private val placesClient = googlePlacesClient

    override val domain: Domain
        get() = Domain.DATASOURCES
    override val fileName: String
        get() = "LocationSearchSessionImpl"

    /**
     * Created once per instance, so every prediction and place request from this object belongs to
     * one session.
     */
    private val sessionToken = AutocompleteSessionToken.newInstance()
    /**
     * With replay of one and DROP_OLDEST, tryEmit always has room. An unconsumed command is
     * replaced by the newest, and a collector that subscribes late still gets the last command.
     */
    private val commands = MutableSharedFlow<LocationSearchEvent>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    // Search queries are debounced; detail fetches run right away
    override val results: Flow<LocationResult> = commands.asSharedFlow()
        .debounce { event -> getDebounceMillis(event) }
        .transformLatest { command ->
            when(command) {
                is LocationSearchEvent.SearchCommand ->
                    emitAll(buildPredictions(command.query)
                        .map { predictions -> LocationResult.PredictedLocations(
                            query = command.query,
                            locationResults = predictions
                        ) }
                    )
                is LocationSearchEvent.FetchDetailsCommand ->
                    emitAll(buildLocationDetails(command.prediction)
                        .map { (coordinates, details) ->
                            LocationResult.FetchedLocationDetails(
                                coordinates = coordinates,
                                locationDetails = details
                            )
                        }
                    )
            }
        }

    /**
     * Read when a command is turned into a flow, not when runCommand is called. Written from task
     * callbacks and from the geocoding catch block.
     */
    private var closed = false
    override val isClosed: Boolean
        get() = closed

    override fun runCommand(command: LocationSearchEvent) {
        Logger.i(
            this,
            "Location search session - running command ${command::class.simpleName}",
            functionName = "runCommand"
        )
        // The return value is not checked because the buffer settings above make emission succeed.
        commands.tryEmit(command)
    }

    /**
     * A search waits 200 ms and is dropped if any command follows within that time. For example, a
     * search at 0 ms followed by a detail fetch at 100 ms runs only the fetch. Any other command
     * type gets 0 ms and passes straight through.
     */
    private fun getDebounceMillis(event: LocationSearchEvent) = when(event) {
        is LocationSearchEvent.SearchCommand -> 200L
        else -> 0L
    }

    /**
     * The returned flow stays open after delivering one list, until a newer command cancels it
     * through transformLatest or a failure closes it.
     */
    private fun buildPredictions(searchQuery: String): Flow<List<LocationPrediction>> {
        // The error is thrown only when the flow is collected. It propagates through emitAll and
        // ends the collection of results.
        if (isClosed) {
            Logger.i(this, "Location search session closed", functionName = "getPredictions")
            return flow { throw LocationSearchSessionClosedException() }
        }

        // awaitClose keeps the callback flow alive until it is closed or cancelled. It then
        // cancels the token so the pending request is abandoned.
        return callbackFlow {
            val source = CancellationTokenSource()

            val request = FindAutocompletePredictionsRequest.builder()
                .setQuery(searchQuery)
                .setCancellationToken(source.token)
                .setSessionToken(sessionToken)
                .build()

            placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener { response ->
                    Logger.i(
                        this@PlacesLocationSearchSession,
                        "Location predictions received",
                        functionName = "getPredictions"
                    )
                    // A null style asks for unstyled text. Place id and both text parts are the
                    // only fields kept.
                    trySend(response.autocompletePredictions.map { prediction ->
                        LocationPrediction(
                            placeId = prediction.placeId,
                            primaryText = prediction.getPrimaryText(null).toString(),
                            secondaryText = prediction.getSecondaryText(null).toString(),
                        )
                    })
                }
                .addOnFailureListener { exception ->
                    Logger.e(
                        this@PlacesLocationSearchSession,
                        "Error while fetching location predictions",
                        exception,
                        "getPredictions"
                    )
                    // Marked closed before the channel closes, so the next command fails fast
                    // instead of sending a request.
                    closed = true
                    close(CannotFetchLocationPredictionsException(exception))
                }

            awaitClose {
                source.cancel()
            }
        }
    }

    /**
     * Fetches only the coordinates of the chosen place and then reverse-geocodes them. It emits
     * coordinates paired with details, or with null details when geocoding fails.
     */
    private fun buildLocationDetails(
        prediction: LocationPrediction
    ): Flow<Pair<Coordinates, LocationDetails?>> {
        if (isClosed) {
            Logger.i(this, "Location search session closed", functionName = "getLocationDetails")
            return flow { throw LocationSearchSessionClosedException() }
        }

        return callbackFlow<Coordinates> {
            val source = CancellationTokenSource()

            // LAT_LNG is the only field requested.
            val request = FetchPlaceRequest.builder(prediction.placeId, listOf(Place.Field.LAT_LNG))
                .setSessionToken(sessionToken)
                .setCancellationToken(source.token)
                .build()

            placesClient.fetchPlace(request)
                .addOnSuccessListener { response ->
                    response.place.latLng?.let {
                        Logger.i(
                            this@PlacesLocationSearchSession,
                            "Location coordinates received",
                            functionName = "getLocationDetails"
                        )
                        trySend(Coordinates(
                            latitude = it.latitude,
                            longitude = it.longitude,
                        ))
                    } ?: close(
                        CannotFetchLocationDetailsException(
                            IllegalArgumentException("No coordinates found")
                        )
                    )

                    // Runs after any successful response, whether or not it had coordinates, so
                    // later search or fetch commands fail with the closed-session exception.
                    closed = true
                }
                .addOnFailureListener { exception ->
                    Logger.e(
                        this@PlacesLocationSearchSession,
                        "Error while fetching location details",
                        exception,
                        "getLocationDetails"
                    )
                    closed = true
                    close(CannotFetchLocationDetailsException(exception))
                }

            awaitClose {
                source.cancel()
            }
        }.transformLatest { coordinates ->
            val details: Flow<LocationDetails?> = locationManager.reverseGeocode(coordinates)
                .catch {
                    // Closes the session and wraps the geocoder error. The wrapped error then
                    // reaches the outer catch below rather than the caller.
                    closed = true
                    throw CannotFetchLocationDetailsException(it)
                }

            // combine emits only after details emits. If the geocoding flow completes empty,
            // nothing is emitted for these coordinates.
            emitAll(
                flowOf(coordinates)
                    .combine(details) { c, d ->
                        Logger.i(
                            this@PlacesLocationSearchSession,
                            "Location details received",
                            functionName = "getLocationDetails"
                        )
                        Pair(c, d)
                    }
                    .catch { e ->
                        Logger.e(
                            this@PlacesLocationSearchSession,
                            "Unable to retrieve current location details from Geocoder",
                            e,
                            "getLocationDetails"
                        )
                        // For example, if the geocoder throws, the inner catch sets closed and
                        // rethrows. This block logs the error and emits the coordinates with null
                        // details, so results sees FetchedLocationDetails instead of an error.
                        emit(Pair(coordinates, null))
                    }
            )
        }
    }
}
