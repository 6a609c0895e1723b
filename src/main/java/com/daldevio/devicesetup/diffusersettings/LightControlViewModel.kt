/*
 * Drives a diffuser light's on/off, color and brightness controls: each public change method
 * funnels into one private updater that merges the single changed value with the stored
 * configuration, runs the update use case, and reacts to its progress, success and failure states.
 * The stored configuration and an observable UI state flow are shared by these paths.
 * setInitialState must run before any change call because the updater dereferences the
 * configuration without a null check. Success replaces the configuration and logs analytics per
 * changed field, while failure restores the previous on/off flag, raises the error flag and routes
 * the error to an offline info sheet or a generic error handler.
 */
package com.daldevio.devicesetup.diffusersettings

import android.app.Application

import com.daldevio.base.analytics.LightBrightnessChanged
import com.daldevio.base.analytics.LightColorChanged
import com.daldevio.base.analytics.LightTurned
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.colorIntToStringHex
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.DeviceOfflineException
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.usecase.UpdateLightSettingsUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber
import unnamed.LightControlConfiguration
import unnamed.LightControlDynamicUiState
import com.daldevio.base.R
import unnamed.ErrorCodeMapper.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError

/**
 * Created through Koin; the use case below is resolved lazily through inject on first access.
 */
@KoinViewModel
class LightControlViewModel(
    application: Application
) :
    BaseViewModel(application),
    Loggable
{
    override val domain = Domain.DEVICESETUP
    override val fileName: String = "LightControlViewModel"

    private val updateLightSettingsUseCase by inject<UpdateLightSettingsUseCase>()
    // Holds the diffuser id, controller and last confirmed light settings; it is replaced with new
    // settings only after a successful request, so it never holds a change that is still in
    // flight.
    var lightControlConfiguration: LightControlConfiguration? = null

    // Starts not loading, inactive and error-free; only this class writes it, and observers get
    // the read-only view below.
    private val _lightControlDynamicUiState: MutableStateFlow<LightControlDynamicUiState> =
        MutableStateFlow(LightControlDynamicUiState(isLoading = false, isActive = false, hasError = false))
    val lightControlDynamicUiState: StateFlow<LightControlDynamicUiState> =
        _lightControlDynamicUiState.asStateFlow()

    // Null means unchanged. Each public caller passes exactly one argument, and which one is
    // non-null decides the indicator, haptics, analytics and isActive handling below.
    private fun updateLightSettings(
        isLightEnabled: Boolean? = null,
        color: Int? = null,
        brightness: Int? = null
    ) {
        // The catch only sees exceptions thrown while launching; failures reported by the use case
        // arrive as Fail states inside the coroutine instead.
        try {
            taskManager.launch("com.daldevio.android.call_type.set_nightlight") {
                // Snapshot taken when the coroutine starts; both the request and the configuration
                // saved on success derive from it, and a configuration that was never set throws
                // here.
                val initialLightState = lightControlConfiguration!!
                val currentLightSettings = initialLightState.currentLightSettings

                // Example: with current settings (active, color 0xFF0000, brightness 50),
                // changeLightBrightness(80) yields (active, 0xFF0000, 80).
                val updatedLightSettings = DiffuserLightSettings(
                    isActive = isLightEnabled ?: currentLightSettings.isActive,
                    color = color ?: currentLightSettings.color,
                    brightness = brightness ?: currentLightSettings.brightness
                )

                val updateLightSettingsRequest =
                    UpdateLightSettingsUseCase.UpdateLightSettingsRequest(
                        deviceId = initialLightState.diffuserId,
                        lightSettings = updatedLightSettings,
                        controller = initialLightState.controller
                    )

                // A new attempt clears a previous error flag before any response arrives, so the
                // error state reflects only the latest request.
                if (_lightControlDynamicUiState.value.hasError) {
                    _lightControlDynamicUiState.update {
                        it.copy(hasError = false)
                    }
                }

                // collectLatest cancels the handling of an older state if a newer one is emitted
                // before that handling finishes.
                updateLightSettingsUseCase.run(updateLightSettingsRequest)
                    .collectLatest { responseState ->
                        when (responseState) {
                            is InProgress -> {
                                if (color == null) {
                                    // Show indicator only for actual state change
                                    _lightControlDynamicUiState.update {
                                        it.copy(isLoading = true)
                                    }
                                }
                            }
                            is Value -> {
                                // The confirmed configuration advances only here, so later calls
                                // merge with these settings rather than with the failed or pending
                                // ones.
                                lightControlConfiguration = initialLightState.copy(
                                    currentLightSettings = updatedLightSettings
                                )

                                // Hide indicator for both animation and actual state update
                                _lightControlDynamicUiState.update { it.copy(isLoading = false) }

                                // Color changes give no haptic feedback; toggles and brightness
                                // changes do.
                                if (isLightEnabled != null || brightness != null) {
                                    requestHapticFeedback()
                                }

                                Timber.d(this, "Light settings changed")

                                // Analytics events are logged per changed field, and only after
                                // the device confirmed the change.
                                color?.let {
                                    analyticsRepository.logEvent(
                                        LightColorChanged(
                                            hexColor = colorIntToStringHex(color),
                                            deviceId = initialLightState.diffuserId,
                                            flow = AnalyticsAppFlow.DIFFUSER_LIST_V2
                                        )
                                    )
                                }

                                brightness?.let {
                                    analyticsRepository.logEvent(
                                        LightBrightnessChanged(
                                            value = brightness,
                                            deviceId = initialLightState.diffuserId,
                                            flow = AnalyticsAppFlow.DIFFUSER_LIST_V2
                                        )
                                    )
                                }

                                // isActive in the UI state changes only for an explicit toggle;
                                // color and brightness successes leave it as it was.
                                isLightEnabled?.let { it ->
                                    _lightControlDynamicUiState.update {
                                        it.copy(isActive = updateLightSettingsRequest.lightSettings.isActive)
                                    }

                                    analyticsRepository.logEvent(
                                        LightTurned(
                                            isOn = isLightEnabled,
                                            deviceId = initialLightState.diffuserId,
                                            flow = AnalyticsAppFlow.DIFFUSER_LIST_V2
                                        )
                                    )
                                }
                            }
                            is Fail -> {
                                // Revert animation
                                _lightControlDynamicUiState.update {
                                    // isActive returns to the snapshot value taken at launch, so a
                                    // failed toggle from off to on leaves the flag off, and the
                                    // raised hasError is cleared by the next attempt.
                                    it.copy(
                                        isLoading = false,
                                        isActive = currentLightSettings.isActive,
                                        hasError = true
                                    )
                                }

                                // An offline device gets a dedicated info sheet with a fixed
                                // message instead of the generic error path below.
                                if (responseState.throwable is DeviceOfflineException) {
                                    Timber.d(
                                        this,
                                        "Light settings changed on offline diffuser"
                                    )

                                    handleDiffuserOfflineErrorWithInfoSheet(
                                        message = R.string.diffuser_offline_light_message
                                    )
                                } else {
                                    handleRequestError(responseState.throwable)
                                }
                            }
                        }
                    }
            }
        } catch (e: Exception) {
            handleRequestError(e)
        }
    }

    // Each public change sends only one field; the other two come from the stored configuration.
    fun changeLightBrightness(brightness: Int) {
        updateLightSettings(brightness = brightness)
    }

    fun changeLightColor(color: Int) {
        updateLightSettings(color = color)
    }

    // Only isActive is seeded from the configuration (and the controls marked initialized). The
    // loading and error flags keep their current values.
    fun setInitialState(lightControlConfiguration: LightControlConfiguration) {
        // Replaces any earlier configuration outright, so calling it again resets the base for all
        // later merges.
        this.lightControlConfiguration = lightControlConfiguration
        _lightControlDynamicUiState.update {
            it.copy(isActive = lightControlConfiguration.currentLightSettings.isActive, isInitialized = true)
        }
    }

    fun toggleLight(isLightEnabled: Boolean) {
        updateLightSettings(isLightEnabled = isLightEnabled)
    }

    // A REST error with its own dialog shows the full error info. Any other REST error shows its
    // message, and a non-REST error shows the throwable's message, which may be null.
    private fun handleRequestError(throwable: Throwable) {
        if (isRestError(throwable)) {
            if (hasRestErrorInfo(throwable, resourceProvider)) {
                handleRestErrorInfo(
                    restErrorDialogInfo = getRestErrorInfo(
                        throwable,
                        resourceProvider
                    )
                )
            } else {
                handleError(
                    message = getErrorMessage(
                        throwable,
                        resourceProvider
                    )
                )
            }
        } else {
            handleError(message = throwable.message)
        }
    }
}
