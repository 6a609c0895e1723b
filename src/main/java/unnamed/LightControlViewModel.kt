/*
 * Drives a light control screen for one device. setConfiguration supplies the device id,
 * controller and current light settings, and each setter funnels into applyLightSettings. That
 * method merges the changed value into those settings and runs the update use case inside a task.
 * Results update one state flow of enabled, loading and updating flags. A success becomes the new
 * current settings and is logged to analytics. A failure restores the prior enabled flag and shows
 * an offline dialog or an error. setConfiguration must run before any setter.
 */
package unnamed

import android.app.Application
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.LightBrightnessChanged
import com.daldevio.base.analytics.LightColorChanged
import com.daldevio.base.analytics.LightTurned
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.colorIntToStringHex
import com.daldevio.datasources.entity.DeviceOfflineException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

internal class LightControlViewModel(
    application: Application,
) : BaseViewModel(application), Loggable {

    /**
     * Holds the baseline that partial updates merge into; it stays null until a configuration is
     * given.
     */
    private var lightControlConfiguration: LightControlConfiguration? = null
        private set

    /**
     * Resolved from the Koin container on first access, not at construction.
     */
    private val useCase: UpdateDeviceLightUseCase by lazy(zk9.b()) {
        getKoin().j().d().e(UpdateDeviceLightUseCase::class, null, null)
    }

    /**
     * All flags start false, and isEnabled changes only from the configuration or from request
     * results.
     */
    private val state = MutableStateFlow(LightControlState(false, false, false))
    val stateFlow = state.asStateFlow()

    fun setConfiguration(lightControlConfiguration: LightControlConfiguration) {
        this.lightControlConfiguration = lightControlConfiguration
        // Unlike storeConfiguration, this also syncs the shown enabled flag with the supplied
        // settings.
        this.state.update { it.copy(isEnabled = lightControlConfiguration.currentLightSettings.enabled) }
    }

    fun storeConfiguration(configuration: LightControlConfiguration) {
        // Replaces the baseline without touching UI state, so later partial changes build on the
        // last applied values.
        lightControlConfiguration = configuration
    }

    fun setLightEnabled(isLightEnabled: Boolean) {
        this.applyLightSettings(enabled = isLightEnabled)
    }

    fun setBrightness(brightness: Int) {
        this.applyLightSettings(brightness = brightness)
    }

    fun setColor(color: Int) {
        this.applyLightSettings(color = color)
    }

    /**
     * Each null argument keeps the current value. For example, setBrightness(80) on settings
     * (enabled true, color c, brightness 50) sends (true, c, 80).
     */
    fun applyLightSettings(enabled: Boolean? = null, color: Int? = null, brightness: Int? = null) {
        try {
            taskManager.launch("com.daldevio.android.call_type.set_nightlight") {
                // Requires a prior setConfiguration, since a null configuration fails here inside
                // the launched task.
                var config = configuration!!
                // Captured before the request so a failure can restore the previous enabled flag.
                var currentLightSettings = config.currentLightSettings
                var lightSettings = LightSettings(
                    enabled ?: currentLightSettings.enabled,
                    color ?: currentLightSettings.color,
                    brightness ?: currentLightSettings.brightness
                )

                val request = UpdateDeviceLightUseCase.UpdateLightRequest(
                    deviceId = config.diffuserId,
                    lightSettings = lightSettings,
                    controller = config.controller
                )

                // Clear the flag left by a previous request before sending a new one
                if (state.value.isUpdating) {
                    // Only the failure branch sets isUpdating, so here it marks that the previous
                    // attempt failed.
                    state.update { it.copy(isUpdating = false) }
                }

                // With collectLatest, handling of an older emission is cancelled when a newer one
                // arrives.
                useCase.run(request).collectLatest {
                    when (it) {
                        is InProgress -> {
                            // Color changes skip the loading indicator; only enabled and
                            // brightness changes show it.
                            if (color == null) {
                                state.update { it.copy(isLoading = true) }
                            }
                        }

                        is Value -> {
                            // Makes the applied settings the baseline for the next merge.
                            storeConfiguration(config.copy(currentLightSettings = lightSettings))
                            state.update { it.copy(isLoading = false) }
                            if (enabled != null || brightness != null)
                                showLoading()

                            Logger.d(this@LightControlViewModel, "Light settings changed")
                            // One analytics event is logged per supplied argument, so a call that
                            // sets several values logs several events.
                            if (color != null) {
                                analyticsRepository.logEvent(
                                    LightColorChanged(
                                        newColor = color.colorIntToStringHex(),
                                        serialNumber = config.diffuserId,
                                        appFlow = AnalyticsAppFlow.DIFFUSER_LIST_V2
                                    )
                                )
                            }
                            if (brightness != null) {
                                analyticsRepository.logEvent(
                                    LightBrightnessChanged(
                                        newBrightness = brightness,
                                        serialNumber = config.diffuserId,
                                        appFlow = AnalyticsAppFlow.DIFFUSER_LIST_V2
                                    )
                                )
                            }
                            if (enabled != null) {
                                // The shown enabled flag follows only confirmed enabled changes.
                                state.update { it.copy(isEnabled = request.lightSettings.enabled) }
                                analyticsRepository.logEvent(
                                    LightTurned(
                                        enabled = enabled,
                                        serialNumber = config.diffuserId,
                                        appFlow = AnalyticsAppFlow.DIFFUSER_LIST_V2
                                    )
                                )
                            }
                        }

                        is Fail -> {
                            // Reverts the shown enabled flag to its pre-request value and marks
                            // the failure through isUpdating.
                            state.update {
                                it.copy(
                                    isLoading = false,
                                    isEnabled = currentLightSettings.enabled,
                                    isUpdating = true
                                )
                            }
                            // An offline device gets a dedicated dialog, and any other error goes
                            // through reportError.
                            when (it.throwable) {
                                is DeviceOfflineException -> {
                                    Logger.d(this@LightControlViewModel, "Light settings changed on offline diffuser")
                                    showDiffuserOfflineDialog(R.string.diffuser_offline_light_message)
                                }

                                else -> reportError(it.throwable)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception thrown by the launch call is reported the same way as a use-case
            // failure.
            reportError(e)
        }
    }

    private fun reportError(it: Throwable) {
        // API errors become a localized dialog or message, depending on shouldShowErrorDialog; any
        // other throwable shows its raw message.
        if (it.isApiError()) {
            if (it.shouldShowErrorDialog(context)) {
                showErrorDialog(it.toErrorDialog(context))
            } else {
                showError(it.toErrorMessage(context))
            }
        } else {
            showError(it.message)
        }
    }

    override val domain: Domain
        get() = Domain.DEVICESETUP

    override val fileName: String
        get() = "LightControlViewModel"

    /**
     * Read-only view of the stored configuration for callers outside the class.
     */
    val configuration: LightControlConfiguration?
        get() = lightControlConfiguration
}
