/*
 * Turns a diffuser id into a one-shot flow of its away-mode settings, wrapped in AwayModeResponse.
 * The device stream from deviceStateRepository is settled, unwrapped and cut to one value, timed
 * on the computation scheduler, then bridged into a Flow that runs on the IO dispatcher. When the
 * settings carry a location, locationManager reverse-geocodes its coordinates and the address is
 * written into the location's details. Otherwise the settings pass through unchanged.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import timber.log.Timber

class GetAwayModeSettingsUseCase(
    private val deviceStateRepository: DeviceStateRepository,
    private val locationManager: LocationManager
): FlowUseCase<GetAwayModeSettingsUseCase.AwayModeRequest, GetAwayModeSettingsUseCase.AwayModeResponse>() {

    override fun executeUseCase(requestValues: AwayModeRequest?): Flow<AwayModeResponse> {

        // A null request yields a flow that throws NullPointerException only when collected, not
        // at this call.
        return requestValues?.let {

            // Uses only the first non-empty device value after 200 ms without new emissions. If
            // none arrives within 5 seconds, the timeout error ends the flow.
            val awayModeOfF = requestValues

                .run { deviceStateRepository.observeDevice(diffuserId) }
                .debounce(200, TimeUnit.MILLISECONDS, RxSchedulers.computation)
                .filter { !it.isEmpty() }
                .map(Optional<DeviceEntity>::get)
                .map(DeviceEntity::awayMode)
                .timeout(5, TimeUnit.SECONDS, RxSchedulers.computation)
                .take(1)
                .toFlow()
                .flowOn(LocalDispatchers.IO)
                .transformLatest { diffuserAwayMode ->

                    // Enrich the location with its resolved address; fall back to the plain settings on failure.
                    val awayModeResolved = diffuserAwayMode.location?.let { location ->

                        val addressF = locationManager
                            .reverseGeocode(location.coordinates)

                        // flowOf emits once, so each address from reverseGeocode produces one copy
                        // in which only the location's details change.
                        combine(flowOf(diffuserAwayMode), addressF) { awayMode, address ->
                            awayMode.copy(
                                location = location.copy(details = address)
                            )
                        }
                        .flowOn(LocalDispatchers.IO)
                        .catch { error ->
                            Timber.e(
                                Domain.AWAYMODE,
                                "GetAwayModeSettingsUseCase",
                                "Unable to retrieve Away mode location details",
                                error
                            )
                            // This catch covers only the geocoding upstream, so a failure falls
                            // back to the unenriched settings rather than failing the whole flow.
                            emit(diffuserAwayMode)
                        }
                    } ?: flowOf(diffuserAwayMode)

                    emitAll(awayModeResolved)
                }

            awayModeOfF.map { response ->
                AwayModeResponse(response)
            }

        } ?: kotlinx.coroutines.flow.flow { throw NullPointerException("No request values passed to the UseCase") }
    }

    class AwayModeRequest(
        val diffuserId: String
    ): UseCase.RequestValues

    class AwayModeResponse(
        val diffuserAwayMode: AwayMode
    ): UseCase.ResponseValues
}
