/*
 * Pairs a fragrance action and code with the next setup step.
 */
package com.daldevio.devicesetup.entity

data class SelectFragranceResult(
    val action: FragranceActionEnum,
    val fragranceCode: String,
    val nextStep: DeviceSetupStepEnum
)
