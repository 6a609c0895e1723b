/*
 * Turns each event of the OTA config fetch into view model updates: a CHECKING_FOR_UPDATE screen
 * while it runs, OTAError on failure, and on success a check of the back-end firmware version
 * against the device's. During onboarding the result is only published as an OTA screen state
 * carrying the firmware URL. Otherwise an update is started, over BLE for PURA_CAR and through the
 * OTA-mode request for other models, or the firmware is reported as up to date.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECarFirmwareState
import com.daldevio.bleapi.car.utility.Constants
import com.daldevio.bleapi.car.utility.getBackEndFirmwareVersion
import com.daldevio.bleapi.car.utility.isUpdateFirmware
import com.daldevio.datasources.entity.diffuser.CarDiffuserOTAData
import com.daldevio.datasources.usecase.GetCarDiffuserOTAConfigUseCase
import java.util.Properties
import java.net.URL
import timber.log.Timber

class CheckForFirmwareUpdateHandler(
    private val model: CarBaseViewModel,
    private val isOnboarding: Boolean,
    private val bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected
) {

    suspend operator fun invoke(event: UseCaseEvent<GetCarDiffuserOTAConfigUseCase.OtaConfigResponse>) {
        when (event) {
            is InProgress -> model.updateGenericScreenState(BLECarDiffuserScreenState.OTA(BLECarFirmwareState.CHECKING_FOR_UPDATE))
            is Value -> try {
                // A null data payload is treated like a failed fetch and ends on OTAError.
                val configFile = event.responseValues.data
                if (configFile != null) {
                    val fw = model.diffuserDetailsData.value.fw
                    val newFw = configFile.asProperties().getBackEndFirmwareVersion()
                    val updateFirmware = configFile.asProperties().isUpdateFirmware(fw)
                    // The back-end version is kept apart from fw, which stays the version the
                    // device runs until an update has run.
                    model.updateDiffuserDetailsData(
                        model.diffuserDetailsData.value.copy(
                            backEndFW = newFw
                        )
                    )
                    val state =
                        if (updateFirmware) BLECarFirmwareState.NEEDS_UPDATE else BLECarFirmwareState.UP_TO_DATE
                    var firmwareHost = configFile.host
                    if (!firmwareHost.startsWith("http")) firmwareHost = "https://$firmwareHost"
                    // On this path the handler starts nothing and only publishes the decision
                    // together with the URL.
                    if (isOnboarding)
                        model.updateGenericScreenState(
                            BLECarDiffuserScreenState.OTA(
                                state,
                                URL(firmwareHost + configFile.file)
                            )
                        )
                    else {
                        if (updateFirmware) {
                            val url = URL(firmwareHost + configFile.file)
                            // Only PURA_CAR updates through the held BLE connection; every other
                            // model passes the URL string paired with true to
                            // updateExecuteSetOTAModeCarPro.
                            if (model.diffuserModel == DiffuserModel.PURA_CAR)
                                model.updateFirmware(bleDiffuserConnectivityState, url)
                            else
                                model.updateExecuteSetOTAModeCarPro(url.toString() to true)
                        } else {
                            // Up to date outside onboarding: details are marked disconnected, the
                            // screen goes back to Initial and the up-to-date text is turned on.
                            model.updateDiffuserDetailsDataNew { it.copy(isConnected = false) }
                            model.updateGenericScreenState(BLECarDiffuserScreenState.Initial)
                            model.updateIsShowFirmwareVersionUpToDateText(true)
                        }
                    }
                    Timber.i(model, "Downloaded OTA config file successfully!")
                } else {
                    model.updateGenericScreenState(BLECarDiffuserScreenState.OTAError)
                }
            } catch (exception: Exception) {
                Timber.e(model, "Error at processing of OTA config file: $exception")
                model.updateGenericScreenState(BLECarDiffuserScreenState.OTAError)
            }
            is Fail -> {
                model.updateGenericScreenState(BLECarDiffuserScreenState.OTAError)
                Timber.i(model, "Unable to download OTA config file: ${event.throwable}")
            }
        }
    }
}

/**
 * The back end's OTA config as the properties file keys the version helpers read; a missing
 * version part stays unset.
 */
private fun CarDiffuserOTAData.asProperties() = Properties().apply {
    // Values go in as strings, since Properties keys and values are strings.
    major?.let { setProperty(Constants.CAR_OTA_CONFIG_PROPERTY_MAJOR_KEY, it.toString()) }
    minor?.let { setProperty(Constants.CAR_OTA_CONFIG_PROPERTY_MINOR_KEY, it.toString()) }
    patch?.let { setProperty(Constants.CAR_OTA_CONFIG_PROPERTY_PATCH_KEY, it.toString()) }
}
