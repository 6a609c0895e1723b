package unnamed

import com.daldevio.homeonboarding.regularsetup.api.OnboardingResultEnum as OnboardingResult

/**
 * The end of a device configuration: the result, the configured device's id (success only) and
 * whether the configuration screen was stopped when the result came (it then only navigates).
 */
data class ConfigResultEvent(
    val deviceId: String?,
    val result: OnboardingResult,
    val canNavigateBack: Boolean
)
