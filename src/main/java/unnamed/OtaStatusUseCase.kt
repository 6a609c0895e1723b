/*
 * Asks the device setup repository whether a device will receive an over-the-air update and wraps
 * the answer in a response emitted from a flow.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase

class OtaStatusUseCase(
    private val deviceOnboardingRepository: DeviceSetupApi
) : FlowUseCase<OtaStatusUseCase.OtaStatusRequestValues, OtaStatusUseCase.OtaStatusResponseValues>(),
    Loggable {

    override val domain = Domain.HOMEONBOARDING
    override val fileName = "GetOtaStatusUseCase"

    override fun executeUseCase(requestValues: OtaStatusRequestValues?): Flow3<OtaStatusResponseValues> {
        return flow {
            // The device id, version code, device version and flags come from the request values,
            // and the single emitted response carries only the willOta flag.
            requestValues.withRequestValues {
                val response = deviceOnboardingRepository.getOtaStatus(deviceId, versionCode, deviceVersion, flags)
                emit(OtaStatusResponseValues(response.willOta))
            }
        }
    }

    class OtaStatusRequestValues(val deviceId: String, val deviceVersion: String, val versionCode: Int, val flags: Int
    ) : UseCase.RequestValues

    class OtaStatusResponseValues(val willOta: Boolean) : UseCase.ResponseValues
}
