/*
 * Runs device setup as a flow that emits one response. It reads the model, MAC address and
 * hardware and firmware versions from the request's device details, adds the default time zone,
 * and sends them to completeDeviceSetup on the repository. The reply becomes an
 * InitialDeviceSetupResult. Exceptions raised inside the try are logged and turned into an
 * unsuccessful result instead of propagating. HTTP failures also carry their status code in that
 * result.
 */
package unnamed

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.rest.exception.DefaultRetrofitHttpException
import com.daldevio.rest.exception.ErrorEntity
import java.util.TimeZone
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DeviceSetupUseCase(
    private val deviceOnboardingRepository: DeviceSetupApi,
) : FlowUseCase<DeviceSetupUseCase.DeviceSetupRequestValues, DeviceSetupUseCase.DeviceSetupResponseValues>(),
    Loggable {

    override val domain = Domain.HOMEONBOARDING
    override val fileName = "DeviceSetupUseCase"

    override fun executeUseCase(requestValues: DeviceSetupRequestValues): Flow<DeviceSetupResponseValues> = flow {
        withRequestValues(requestValues) { values ->
            val result = try {
                val timeZone = TimeZone.getDefault().id
                // If the model or MAC address is null, these !! calls throw NullPointerException,
                // and the generic catch below turns it into an unsuccessful result carrying that
                // exception's message.
                val productCode = values.deviceDetails.model!!
                val macAddress = values.deviceDetails.macAddress!!
                // A missing hardware version falls back to a DiffuserVersion built from the
                // product code with null as its second argument.
                val deviceRevisionsi = values.deviceDetails.hwVersion
                    ?: DiffuserVersion(productCode, null)
                val deviceFirmwarei = values.deviceDetails.fwVersion
                    ?: DiffuserVersion.UNSET_VERSION

                val response = deviceOnboardingRepository.completeDeviceSetup(
                    macAddress = macAddress,
                    hardwareVersion = deviceRevisionsi,
                    firmwareVersion = deviceFirmwarei,
                    timeZone = timeZone!!,
                    productCode = productCode
                )

                // A null success flag in the reply counts as failure.
                InitialDeviceSetupResult(response.success ?: false, response.message)
            } catch (e: DefaultRetrofitHttpException) {
                // The ErrorEntity message is used only in the log line. The result message is
                // built from the status code and e.response.f() instead.
                val response = e.error as ErrorEntity
                val errorDescription = response.message
                a0h.e(this@DeviceSetupUseCase, "Device Setup http error [code: ${e.code}; message:$errorDescription]", e)
                InitialDeviceSetupResult(
                    success = false,
                    message = "${e.code} ${e.response.f()}",
                    code = e.code
                )
            } catch (e: Exception) {
                // The HTTP catch comes first, so this branch only handles exceptions that are not
                // DefaultRetrofitHttpException.
                a0h.e(this@DeviceSetupUseCase, "Device Setup error", e)
                InitialDeviceSetupResult(
                    success = false,
                    message = e.message,
                )
            }
            // Exactly one value is emitted, whichever branch produced the result.
            emit(DeviceSetupResponseValues(result))
        }
    }

    class DeviceSetupRequestValues(val deviceDetails: DeviceDetails) : UseCase.RequestValues

    class DeviceSetupResponseValues(val initialDeviceSetupResult: InitialDeviceSetupResult) : UseCase.ResponseValues
}
