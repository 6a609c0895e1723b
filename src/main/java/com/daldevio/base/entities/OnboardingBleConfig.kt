/*
 * Pairs the BLE encryption and provisioning flags used during onboarding, with three named
 * presets.
 */
package com.daldevio.base.entities

data class OnboardingBleConfig(
    val isEncryptionEnabled: Boolean,
    val isProvisioningEnabled: Boolean
) {
    companion object {
        /**
         * Only the wall preset turns on both flags; the plus and mini presets turn both off.
         */
        val DEFAULT_WALL = OnboardingBleConfig(
            isEncryptionEnabled = true,
            isProvisioningEnabled = true
        )
        val DEFAULT_PLUS = OnboardingBleConfig(
            isEncryptionEnabled = false,
            isProvisioningEnabled = false
        )
        val DEFAULT_MINI = OnboardingBleConfig(
            isEncryptionEnabled = false,
            isProvisioningEnabled = false
        )
    }
}
