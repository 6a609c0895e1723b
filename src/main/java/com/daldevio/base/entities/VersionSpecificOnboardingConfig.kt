/*
 * Pairs a DiffuserVersion with the OnboardingBleConfig used for it.
 */
package com.daldevio.base.entities

data class VersionSpecificOnboardingConfig(
    val version: DiffuserVersion,
    val config: OnboardingBleConfig
)
