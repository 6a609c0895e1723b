/*
 * Finishes onboarding a device by passing its room, placement, timezone and the two fragrance
 * codes to the onboarding repository in one call, then emits an empty response. Nothing runs until
 * the returned flow is collected. A failure in the repository call ends the flow before any
 * response is emitted.
 */
package com.daldevio.devicesetup.usecase

import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class SetupDeviceUseCase(
    @ScopeId(name = "userSessionId") private val deviceOnboardingRepository: DeviceOnboardingRepository
) : FlowUseCase<SetupDeviceUseCase.SetupDeviceRequest, SetupDeviceUseCase.SetupDeviceResponse>() {

    override fun executeUseCase(
        requestValues: SetupDeviceRequest?
    ): Flow<SetupDeviceResponse> = flow {
        withRequestValues(requestValues) {
            // Arguments are passed by position, so their order must match the repository's
            // parameter list. A null diffuserLocation is forwarded unchanged.
            deviceOnboardingRepository.onboardFinish(
                it.deviceId,
                it.roomName,
                it.roomType,
                it.diffuserLocation,
                it.timezoneId,
                it.fragranceLeftCode,
                it.fragranceRightCode
            )
            emit(SetupDeviceResponse())
        }
    }

    class SetupDeviceRequest(
        val deviceId: String,
        val roomName: EmojiString,
        val roomType: String,
        val diffuserLocation: DiffuserLocation?,
        val timezoneId: String,
        val fragranceLeftCode: String,
        val fragranceRightCode: String
    ) : UseCase.RequestValues

    /**
     * Carries no data; its emission alone tells the collector that onboarding finished.
     */
    class SetupDeviceResponse : UseCase.ResponseValues {

    }
}
