/*
 * Turns the events of an OTA config download into screen states and firmware actions. Progress
 * shows a checking-for-update state and a failure shows OTAError. A value is read as a Properties
 * file that yields the back-end firmware version, whether an update is needed, and a download URL
 * built from HOST and FILE. Outside OTA mode, a needed update is started or requested depending on
 * the diffuser model; in OTA mode the result is only shown on screen.
 */
package unnamed

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECarFirmwareState
import com.daldevio.bleapi.car.utility.getBackEndFirmwareVersion
import com.daldevio.bleapi.car.utility.isUpdateFirmware
import java.net.URL
import java.util.Properties

class OtaConfigFetcher(
    private val viewModel: CarBaseViewModel,
    private val otaMode: Boolean,
    private val connected: BLEDeviceConnectivityState.Connected
) {
    /**
     * A null event, or any event other than InProgress, Value or Fail, does nothing.
     */
    operator fun invoke(event: UseCaseEvent?) {
        if (event is InProgress) {
            viewModel.setScreenState(BLECarDiffuserScreenState.OTA(BLECarFirmwareState.CHECKING_FOR_UPDATE))
        } else if (event is Value) {
            // A failed cast of the response, a missing HOST (the !! throws) or a malformed URL all
            // end in the catch, which logs the error and shows OTAError.
            try {
                val properties: Properties? = (event.responseValues as GetCarOnboardedDiffusersUseCase.Response2).properties
                if (properties != null) {
                    val currentFirmwareVersion = viewModel.diffuserDetailsFlow.value.firmwareVersion
                    val backEndFirmwareVersion = properties.getBackEndFirmwareVersion()
                    val isUpdateFirmwareVersion = properties.isUpdateFirmware(currentFirmwareVersion)
                    // The back-end version is stored before branching, so it is kept even when
                    // later steps throw.
                    viewModel.setDiffuserDetails(
                        viewModel.diffuserDetailsFlow.value.copy(
                            backEndFirmwareVersion = backEndFirmwareVersion
                        )
                    )
                    // Used only for the OTA-mode screen state below.
                    val firmwareState = if (isUpdateFirmwareVersion) {
                        BLECarFirmwareState.NEEDS_UPDATE
                    } else {
                        BLECarFirmwareState.UP_TO_DATE
                    }
                    var host = properties.getProperty("HOST")!!
                    // Hosts without a scheme default to HTTPS
                    if (!host.startsWith("http")) {
                        host = "https://$host"
                    }
                    if (!otaMode) {
                        if (isUpdateFirmwareVersion) {
                            // FILE is appended to the host with no separator added, so any slash
                            // between them must come from one of the two values.
                            val downloadUrl =
                                URL(host + properties.getProperty("FILE"))
                            // PURA_CAR models update directly over the current connection; other
                            // models get an OTA mode request that pairs the URL string with true.
                            when (viewModel.diffuserModel) {
                                DiffuserModel.PURA_CAR -> {
                                    viewModel.updateFirmware(connected, downloadUrl)
                                }
                                else -> {
                                    viewModel.setOtaModeRequest(downloadUrl.toString() to true)
                                }
                            }
                        } else {
                            // With no update needed, the running-recipe flag is cleared and the
                            // screen returns to Initial.
                            viewModel.updateDiffuserDetails {
                                resetDiffuserState(it)
                            }
                            viewModel.setScreenState(BLECarDiffuserScreenState.Initial)
                            viewModel.setFirmwareUpToDate(true)
                        }
                    } else {
                        val downloadUrl =
                            URL(host + properties.getProperty("FILE"))
                        viewModel.setScreenState(BLECarDiffuserScreenState.OTA(firmwareState, downloadUrl))
                    }
                    logger.i(viewModel, "Downloaded OTA config file successfully!")
                } else {
                    viewModel.setScreenState(BLECarDiffuserScreenState.OTAError)
                }
            } catch (e: Exception) {
                logger.e(viewModel, "Error at processing of OTA config file: $e")
                viewModel.setScreenState(BLECarDiffuserScreenState.OTAError)
            }
        } else if (event is Fail) {
            viewModel.setScreenState(BLECarDiffuserScreenState.OTAError)
            val error = event.throwable
            logger.i(viewModel, "Unable to download OTA config file: $error")
        }
    }

    fun resetDiffuserState(dd: DiffuserDetailsData) = dd.copy(
        diffuserRecipeRunning = false
    )
}
