/*
 * Produces an away-mode snapshot for one diffuser. It bridges the repository's Rx stream into a
 * Flow, then tries to fill in location details from the location manager. If the details lookup
 * fails, the mode is emitted without them. A null request gives a flow that fails when collected.
 */
package com.daldevio.awaymode

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.DiffuserAwayMode
import com.daldevio.datasources.location.LocationManager
import com.daldevio.datasources.repositories.DeviceStateRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import timber.log.Timber

/**
 * Retrieves the Away Mode settings (times, location, active status, etc) for a given diffuser.
 */
@Factory
class GetAwayModeSettingsUseCase(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository,
    private val locationManager: LocationManager,
) : FlowUseCase<GetAwayModeSettingsUseCase.Request, GetAwayModeSettingsUseCase.Response>() {

    class Request(val diffuserId: String) : UseCase.RequestValues

    class Response(
        val diffuserAwayMode: DiffuserAwayMode,
    ) : UseCase.ResponseValues

    /**
     * Monitor and observe the away mode repository's [deviceStateRepository] settings and merge
     * them with location details from the [locationManager]'s [LocationDetails] by applying the [Request.diffuserId]
     *
     * We set a default timeout of 5 seconds in case our upstream publisher fails to return a value in a
     * timely fashion
     *
     * @return A [Response] containing [DiffuserAwayMode] or an error.
     */
    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        if (requestValues != null) {
            // Debounce waits until updates have been quiet for 200 ms. Empty results are skipped,
            // and timeout raises an error if no item arrives within 5 s. This error is not caught
            // below, so it reaches the collector. take(1) completes after the first value, and
            // flowOn moves the Rx subscription onto the IO dispatcher.
            return deviceStateRepository
                .observeHomeDiffuser(requestValues.diffuserId)
                .debounce(200, TimeUnit.MILLISECONDS, RxSchedulers.computation)
                .filter { !it.isEmpty() }
                .map { it.get() }
                .map { it.awayMode }
                .timeout(5, TimeUnit.SECONDS, RxSchedulers.computation)
                .take(1)
                .asFlow()
                .flowOn(LocalDispatchers.IO)
                .transformLatest { mode ->
                    val location = mode.location
                    // Upstream emits at most one mode because of take(1), so transformLatest never
                    // cancels an earlier lookup.
                    val modeWithLocationFlow: Flow<DiffuserAwayMode> =
                        if (location != null) {
                            // flowOf(mode) emits only once, so combine emits one enriched copy for
                            // each details value that getLocationDetails produces.
                            val awayModeWithLocationFlow =
                                combine(
                                    flowOf(mode),
                                    locationManager.getLocationDetails(location.coordinates),
                                ) { awayMode, locationDetails ->
                                    awayMode.copy(
                                        location = location.copy(
                                            details = locationDetails,
                                        ),
                                    )
                                }.flowOn(LocalDispatchers.IO)
                                    .catch { error ->
                                        Timber.e(
                                            Domain.AWAYMODE, "GetAwayModeSettingsUseCase",
                                            "Unable to retrieve Away mode location details",
                                            error,
                                        )
                                        // The unenriched mode is emitted as a fallback. If some
                                        // details were already emitted before the error, the
                                        // collector sees both.
                                        emit(mode)
                                    }
                            awayModeWithLocationFlow
                        } else {
                            // Without a location there are no coordinates to look up, so the mode
                            // passes through unchanged.
                            flowOf(mode)
                        }

                    // Forwards every value of the chosen inner flow until it completes.
                    emitAll(modeWithLocationFlow)
                }
                .map { Response(diffuserAwayMode = it) }
        } else {
            // The exception is thrown only when the flow is collected, not when executeUseCase is
            // called.
            return flow {
                throw NullPointerException("No request values passed to the UseCase")
            }
        }
    }
}
