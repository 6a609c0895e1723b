/*
 * Runs the first setup call for a device being onboarded and turns its outcome into one result.
 * executeUseCase fills gaps in the device details with the default time zone and fallback
 * versions, then calls the repository. It maps a reply, an HTTP error or any other exception to a
 * DeviceSetupResult and emits it inside a DeviceSetupResponse.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.rest.exception.DefaultRetrofitHttpException
import com.daldevio.rest.exception.ErrorEntity
import java.util.TimeZone
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import timber.log.Timber
import unnamed.InitialDeviceSetupResult as DeviceSetupResult

@Factory
class DeviceSetupUseCase(
    @ScopeId(name = "userSessionId") val deviceOnboardingRepository: DeviceOnboardingRepository,
) :
    FlowUseCase<DeviceSetupUseCase.DeviceSetupRequest, DeviceSetupUseCase.DeviceSetupResponse>(),
    Loggable {
    override val domain: Domain = Domain.HOMEONBOARDING
    override val fileName: String = "DeviceSetupUseCase"

    override fun executeUseCase(requestValues: DeviceSetupRequest?): Flow<DeviceSetupResponse> =
        flow {
            withRequestValues(requestValues) { values ->
                val deviceSetupResult = try {
                    // The device's zone is taken from the phone's default, an ID such as
                    // "Europe/Paris".
                    val tzid = TimeZone.getDefault().id

                    // A missing model or MAC address throws NullPointerException here. The generic
                    // catch below turns it into a failed result carrying that exception's message.
                    val deviceType: Int = values.deviceDetails.model!!

                    // A missing hardware version becomes a DiffuserVersion built from the model
                    // alone. A missing firmware version becomes UNSET_VERSION.
                    val deviceSetupResponse =
                        deviceOnboardingRepository.initialDeviceSetup(
                            deviceId = values.deviceDetails.deviceMacAddress!!,
                            hwVersion = values.deviceDetails.hwVersion
                                ?: DiffuserVersion(deviceType, null),
                            fwVersion = values.deviceDetails.fwVersion
                                ?: DiffuserVersion.UNSET_VERSION,
                            timezone = tzid,
                            model = deviceType
                        )

                    // A reply whose success is null counts as a failure.
                    DeviceSetupResult(
                        deviceSetupResponse.success ?: false,
                        deviceSetupResponse.message
                    )
                } catch (he: DefaultRetrofitHttpException) {
                    val msg = (he.error as ErrorEntity).message
                    Timber.e(this@DeviceSetupUseCase, "Device Setup http error [code: ${he.code}; message:$msg]", he)
                    // Only this path passes the HTTP status as the third value. Its message joins
                    // the code with the response's message, for example "404 Not Found".
                    DeviceSetupResult(false, "${he.code} ${he.response.message()}", he.code)
                } catch (e: Exception) {
                    Timber.e(this@DeviceSetupUseCase, "Device Setup error", e)
                    DeviceSetupResult(false, e.message)
                }

                emit(DeviceSetupResponse(deviceSetupResult))
            }
        }

    class DeviceSetupRequest(val deviceDetails: DeviceDetailsEntity) : UseCase.RequestValues
    class DeviceSetupResponse(val initialDeviceSetupResult: DeviceSetupResult) : UseCase.ResponseValues
}
