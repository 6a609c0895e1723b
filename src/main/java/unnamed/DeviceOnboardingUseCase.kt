/*
 * Runs device onboarding as a flow use case. The request values bundle the device id, room name
 * and type, optional location, timezone and both fragrance codes. executeUseCase passes each of
 * them to the repository's updateRoomDetails and then emits one empty response.
 */
package unnamed

import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase

class DeviceOnboardingUseCase(
    private val deviceOnboardingRepository: DeviceInfo
) : FlowUseCase<DeviceOnboardingUseCase.OnboardingRequestValues, DeviceOnboardingUseCase.OnboardingResponseValues>() {

    class OnboardingRequestValues(
        val deviceId: String,
        val roomName: EmojiString,
        val roomType: String,
        val location: DiffuserLocation?,
        val timezoneId: String,
        val fragranceLeftCode: String,
        val fragranceRightCode: String
    ) : UseCase.RequestValues

    class OnboardingResponseValues : UseCase.ResponseValues

    override fun executeUseCase(requestValues: OnboardingRequestValues): Flow<OnboardingResponseValues> = flow<OnboardingResponseValues> { withRequestValues(requestValues) { requestValues ->
        deviceOnboardingRepository.updateRoomDetails(
            requestValues.deviceId,
            requestValues.roomName,
            requestValues.roomType,
            requestValues.location,
            requestValues.timezoneId,
            requestValues.fragranceLeftCode,
            requestValues.fragranceRightCode
        )

        // Emitted only after updateRoomDetails returns, so a failure in the update ends the flow
        // before any response is emitted.
        emit(OnboardingResponseValues())
    }
    }
}
