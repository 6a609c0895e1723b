/*
 * Reacts to the result of one light settings update, using both the settings from before the
 * change and the requested ones. On success it gives haptic feedback and logs an analytics event
 * for each field that changed. On failure it restores the earlier settings in the immersive UI and
 * reports the error, showing an info sheet when the diffuser is offline.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.analytics.LightBrightnessChanged
import com.daldevio.base.analytics.LightColorChanged
import com.daldevio.base.analytics.LightTurned
import com.daldevio.base.logging.d
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.toColorHex
import com.daldevio.datasources.entity.DeviceOfflineException
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.usecase.UpdateLightSettingsUseCase
import timber.log.Timber
import com.daldevio.base.R

class FragranceControlViewModelLightSettingsHandler(
    private val model: FragranceControlViewModel,
    private val isLightEnabled: Boolean?,
    private val brightness: Int?,
    private val initialLightSettings: DiffuserLightSettings,
    private val newLightSettings: DiffuserLightSettings
) {
    suspend fun handle(event: UseCaseEvent<UpdateLightSettingsUseCase.UpdateLightSettingsResponse>) {
        when (event) {
            is InProgress -> Unit
            is Value -> {
                // Only toggling the light or changing brightness gives haptic feedback; a request
                // that changes only the color gets none.
                if (isLightEnabled != null || brightness != null) {
                    model.requestHapticFeedback()
                }
                Timber.d(model, "Light settings changed")
                // Exceptions thrown while logging analytics are caught and logged as a warning, so
                // a successful update is not reported as an error.
                try {
                    val initialSourceAnalyticsAppFlow = model.initialSourceAnalyticsAppFlow
                    // Each field is compared on its own, so one update logs zero to three events.
                    // For example, turning the light on and changing its color logs two.
                    if (initialLightSettings.isActive != newLightSettings.isActive) {
                        model.analyticsRepository.logEvent(LightTurned(isOn = newLightSettings.isActive, deviceId = model.diffuserId, flow = initialSourceAnalyticsAppFlow))
                    }
                    if (initialLightSettings.brightness != newLightSettings.brightness) {
                        model.analyticsRepository.logEvent(LightBrightnessChanged(value = newLightSettings.brightness, deviceId = model.diffuserId, flow = initialSourceAnalyticsAppFlow))
                    }
                    if (initialLightSettings.color != newLightSettings.color) {
                        model.analyticsRepository.logEvent(LightColorChanged(hexColor = newLightSettings.color.toColorHex(), deviceId = model.diffuserId, flow = initialSourceAnalyticsAppFlow))
                    }
                } catch (ex: Exception) {
                    Timber.w(model, "Failed to log light analytics: $ex")
                }
            }
            is Fail -> {
                // The earlier settings are restored before the error is examined, so the UI shows
                // the pre-request settings whatever the error type.
                model.updateImmersiveActiveLightSettings(initialLightSettings)
                when (event.throwable) {
                    is DeviceOfflineException -> {
                        Timber.d(model, "Light settings changed on offline diffuser")
                        model.handleDiffuserOfflineErrorWithInfoSheet(R.string.diffuser_offline_light_message)
                    }

                    else -> {
                        model.handleRequestError(event.throwable)
                    }
                }
            }
        }
    }
}
