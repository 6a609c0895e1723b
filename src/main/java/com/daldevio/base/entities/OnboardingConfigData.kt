/*
 * Picks the BLE onboarding config for a hardware version, falling back to the default.
 */
package com.daldevio.base.entities

data class OnboardingConfigData(
    val default: OnboardingBleConfig,
    private val versionSpecificConfigs: List<VersionSpecificOnboardingConfig> = emptyList()
) {
    fun getOnboardingConfigFor(hwVersion: DiffuserVersion): OnboardingBleConfig {
        var config = default
        // The last entry with the same major version wins, unless an exact minor match stops the
        // loop early: with entries 2.0, 2.3 and 2.5, hardware 2.3 gets 2.3's config and hardware
        // 2.4 gets 2.5's.
        for (versionSpecificConfig in versionSpecificConfigs) {
            if (versionSpecificConfig.version.major != hwVersion.major) {
                continue
            }

            config = versionSpecificConfig.config

            if (versionSpecificConfig.version.minor == hwVersion.minor) {
                break
            }
        }
        return config
    }
}
