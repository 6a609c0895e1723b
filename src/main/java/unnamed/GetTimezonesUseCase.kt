/*
 * Builds a list of TimeZone objects from the device state repository's timezone IDs and emits it
 * once. A remote feature flag decides how many are kept. executeUseCase validates the request
 * values and hands off to createTimezoneFlow. That flow is cold, so the repository and the flag
 * are read each time it is collected, not when it is created.
 */
package unnamed

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import java.util.TimeZone
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetTimezonesUseCase(
    private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase() {

    abstract class GetTimezonesRequestValues : UseCase.RequestValues

    class TimezonesResponse(val timezones: List<TimeZone>) : UseCase.ResponseValues

    override fun executeUseCase(values: UseCase.RequestValues?): Flow<TimezonesResponse> {
        ArgumentValidator.validate(values)
        // The validated values are not passed on; the flow is built with null request values.
        return createTimezoneFlow(null)
    }

    fun createTimezoneFlow(requestValues: GetTimezonesRequestValues?): Flow<TimezonesResponse> {
        return flow {
            // TimeZone.getTimeZone gives GMT for an ID it does not recognise, so a bad ID still
            // produces an entry rather than failing.
            val timezones = deviceStateRepository.timezones
                .map { timezoneId -> TimeZone.getTimeZone(timezoneId) }
                .let { timezones ->
                    if (FeatureFlags.Remote.showEuTimezone) {
                        // With the flag on, three IDs give two zones; take returns the whole list
                        // when it is shorter than the count.
                        timezones
                            .take(2)
                    } else {
                        timezones
                            .take(1)
                    }
                }


            // The flow emits this one response and then completes.
            emit(TimezonesResponse(timezones))
        }
    }
}
