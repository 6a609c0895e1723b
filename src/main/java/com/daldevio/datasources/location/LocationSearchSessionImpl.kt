/*
 * Runs one Google Places autocomplete session as a command-driven stream: callers push Search or
 * GetDetails commands through runCommand, and sessionEvents turns each into predicted locations or
 * fetched coordinates with location details. Commands pass through a replaying shared flow, are
 * debounced (200 ms for searches only), and are handled by transformLatest, so a newer command
 * cancels the previous command's work and its pending Places task. Both request paths share one
 * session token and the closed flag. Once a detail fetch finishes or a request fails, closed is
 * set, and any command handled after that gets a LocationSearchSessionClosedException.
 */
package com.daldevio.datasources.location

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
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationDetails
import com.daldevio.datasources.entity.LocationPrediction
import timber.log.Timber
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

internal class LocationSearchSessionImpl(
    private val googlePlacesClient: PlacesClient,
    private val locationManager: LocationManager
): LocationSearchSession, Loggable {

    override val domain: Domain = Domain.DATASOURCES

    override val fileName = "LocationSearchSessionImpl"

    override val isClosed: Boolean
        get() = closed

    /**
     * Only ever set to true, and nothing here resets it, so a closed session cannot be reused.
     */
    private var closed = false

    // Create a new token for the autocomplete session. Pass this to FindAutocompletePredictionsRequest,
    // and once again when the user makes a selection to fetchPlace().
    private val sessionToken = AutocompleteSessionToken.newInstance()

    /**
     * With replay = 1 a collector that subscribes after runCommand still receives the latest
     * command. DROP_OLDEST means tryEmit never fails; an unconsumed command is replaced by the
     * newer one.
     */
    private val commands = MutableSharedFlow<LocationSearchSessionCommand>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Debounce drops a pending value when a newer one arrives, so typing "Par", "Pari" and "Paris"
     * within 200 ms of each other sends only "Paris" on. A GetDetails that arrives during that
     * window also discards the pending search.
     */
    override val sessionEvents: Flow<LocationSearchSessionEvent> = commands
        .asSharedFlow()
        .debounce { command ->
            when (command) {
                is LocationSearchSessionCommand.Search -> 200L // delay search queries
                else -> 0L // other commands don't require delay
            }
        }
        .transformLatest { command ->
            when (command) {
                is LocationSearchSessionCommand.Search -> {
                    // Each event carries the query it answers, so a consumer can match predictions
                    // to the text that produced them.
                    emitAll(
                        getPredictions(command.query)
                            .map { LocationSearchSessionEvent.PredictedLocations(searchQuery = command.query, predictions = it) }
                    )
                }
                is LocationSearchSessionCommand.GetDetails -> {
                    // The second value of the pair is null when the geocoder lookup failed, so
                    // this event can carry coordinates without details.
                    emitAll(
                        getLocationDetails(command.prediction)
                            .map { details ->
                                LocationSearchSessionEvent.FetchedLocationDetails(
                                    coordinates = details.first,
                                    locationDetails = details.second
                                )
                            }
                    )
                }
            }
        }

    /**
     * The isClosed check runs when the command is handled. The exception is raised only when the
     * returned flow is collected and, with no catch downstream, ends collection of sessionEvents.
     */
    private fun getLocationDetails(prediction: LocationPrediction): Flow<Pair<Coordinates, LocationDetails?>> {
        val functionName = "getLocationDetails"
        if (isClosed) {
            Timber.i(this, "Location search session closed", functionName = functionName)
            return flow {
                throw LocationSearchSessionClosedException()
            }
        }
        val locationRequest = callbackFlow<Coordinates> {
            val newCancellationToken = CancellationTokenSource()
            // Specify the fields to return.
            val placeFields = listOf(Place.Field.LOCATION)

            // Construct a request object, passing the place ID and fields array.
            val request = FetchPlaceRequest.builder(prediction.placeId, placeFields)
                .setSessionToken(sessionToken)
                .setCancellationToken(newCancellationToken.token)
                .build()

            googlePlacesClient.fetchPlace(request)
                .addOnSuccessListener { response ->
                    val coordinates = response.place.location
                    // A place without a location fails the flow with a wrapped
                    // IllegalArgumentException; closed is set in both branches.
                    if(coordinates != null) {
                        Timber.i(this@LocationSearchSessionImpl, "Location coordinates received", functionName = functionName)
                        // The callback flow is not closed after sending, so it stays open until
                        // the collector cancels it.
                        trySend(
                            Coordinates(
                                latitude = coordinates.latitude,
                                longitude = coordinates.longitude
                            )
                        )
                    } else {
                        close(CannotFetchLocationDetailsException(
                            IllegalArgumentException("No coordinates found")
                        ))
                    }
                    // Close this session, the search request is finished.
                    closed = true
                }
                .addOnFailureListener { it ->
                    Timber.e(this@LocationSearchSessionImpl, "Error while fetching location details", it, functionName)
                    // Close this session, the search request has finished with errors
                    closed = true
                    close(CannotFetchLocationDetailsException(it))
                }

            // awaitClose will be executed if the flow was closed (externally or internally)
            // can be used for cleaning up resources.
            awaitClose {
               // Runs when the collector stops, for example when transformLatest switches to a
               // newer command, so the outstanding fetch is cancelled.
               newCancellationToken.cancel()
            }
        }
        // The callback flow sends at most one coordinate value, so this block runs at most once
        // per request.
        return locationRequest.transformLatest { coordinates ->
            val locationStream = locationManager.getLocationDetails(coordinates)
                .catch {
                    // The wrapped exception does not reach the caller: the catch after combine
                    // intercepts it and emits the coordinates with null details. The session still
                    // ends up closed.
                    closed = true
                    throw CannotFetchLocationDetailsException(it)
                }
            // flowOf emits once, so combine pairs that single coordinate with each value from the
            // location stream.
            val combinedFlow = combine(
                flowOf(coordinates),
                locationStream,
                transform = { coordinatesValue, locationDetailsValue ->
                    Timber.i(this@LocationSearchSessionImpl, "Location details received", functionName = functionName)
                    coordinatesValue to locationDetailsValue
                }
            ).catch {
                Timber.e(this@LocationSearchSessionImpl, "Unable to retrieve current location details from Geocoder", it, functionName)
                // A fallback keeps the fetched coordinates usable even when details cannot be
                // resolved.
                emit(coordinates to null)
            }
            emitAll(combinedFlow)
        }
    }

    /**
     * Unlike the details path, a successful search leaves the session open, so the user can keep
     * refining the query within the same session token.
     */
    private fun getPredictions(searchQuery: String): Flow<List<LocationPrediction>> {
        val functionName = "getPredictions"
        if (isClosed) {
            Timber.i(this, "Location search session closed", functionName = functionName)
            return flow {
                throw LocationSearchSessionClosedException()
            }
        }
        return callbackFlow {
            val newCancellationToken = CancellationTokenSource()
            // Use the builder to create a FindAutocompletePredictionsRequest.
            val request = FindAutocompletePredictionsRequest.builder()
                .setQuery(searchQuery)
                .setCancellationToken(newCancellationToken.token)
                .setSessionToken(sessionToken)
                .build()

            googlePlacesClient.findAutocompletePredictions(request)
                .addOnSuccessListener { response ->
                    Timber.i(this@LocationSearchSessionImpl, "Location predictions received", functionName = functionName)
                    val predictions = response.autocompletePredictions
                        .map {
                            // Passing null as the style span yields plain text; toString drops any
                            // remaining formatting from the CharSequence.
                            LocationPrediction(
                                placeId = it.placeId,
                                primaryText = it.getPrimaryText(null).toString(),
                                secondaryText = it.getSecondaryText(null).toString()
                            )
                        }
                    // The flow stays open after this send until the next command cancels it
                    // through transformLatest.
                    trySend(predictions)
                }
                .addOnFailureListener { it ->
                    Timber.e(this@LocationSearchSessionImpl, "Error while fetching location predictions", it, functionName)
                    // Close this session, the search request has finished with errors
                    closed = true
                    // A failed search closes the session, so every later command fails with
                    // LocationSearchSessionClosedException.
                    close(CannotFetchLocationPredictionsException(it))
                }

            // awaitClose will be executed if the flow was closed (externally or internally)
            // can be used for cleaning up resources.
            awaitClose {
                // Cancels the autocomplete request if the flow is abandoned before the response
                // arrives.
                newCancellationToken.cancel()
            }

        }
    }

    /**
     * This call does not suspend and can run from any caller. Because of the buffer settings,
     * tryEmit's result is always true, and commands sent before anyone collects collapse to the
     * most recent one.
     */
    override fun runCommand(command: LocationSearchSessionCommand) {
        Timber.i(this, "Location search session - running command ${command::class.simpleName}", functionName = "runCommand")
        commands.tryEmit(command)
    }

}
