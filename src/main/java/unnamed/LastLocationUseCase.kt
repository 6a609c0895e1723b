/*
 * Turns the geofence client's stream of Android Location values into a stream of
 * LocationResponseValues carrying latitude and longitude Coordinates. executeUseCase validates its
 * input, then delegates to observeLocation. That wraps the upstream flow in LocationFlow. On each
 * collection, LocationFlow collects the upstream flow through a collector that maps every value
 * and forwards it downstream. Nothing is requested from the client's flow until something collects
 * the result.
 */
package unnamed

import android.location.Location
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastLocationUseCase(
    private val locationManager: GeofenceClient,
) : FlowUseCase<LastLocationUseCase.LocationResponseValues>() {
    abstract class LocationRequestValues : UseCase.RequestValues

    class LocationResponseValues(val location: Coordinates?) : UseCase.ResponseValues

    override fun executeUseCase(values: UseCase.RequestValues?): Flow<LocationResponseValues> {
        ArgumentValidator.validate(values)
        // The validated values are not passed on; observeLocation ignores its argument in any
        // case.
        return observeLocation(null)
    }

    fun observeLocation(requestValues: LocationRequestValues?): Flow<LocationResponseValues> {
        val flow = locationManager.locationFlow()
        return LocationFlow(flow)
    }

    private class LocationFlow(private val flow: Flow<Location?>) :
        Flow<LocationResponseValues> {
        override suspend fun collect(collector: FlowCollector<LocationResponseValues>) {
            // Every collect starts a separate collection of the upstream flow, with its own
            // mapping collector.
            flow.collect(LocationFlowCollector(collector))
        }

        private class LocationFlowCollector(private val collector: FlowCollector<LocationResponseValues>) :
            FlowCollector<Location?> {
            override suspend fun emit(value: Location?) {
                val mappedValue = LocationResponseValues(
                    value?.let {
                        Coordinates(
                            lat = it.latitude,
                            lon = it.longitude
                        )
                    }
                )
                collector.emit(mappedValue)
            }
        }
    }
}
