package com.daldevio.base.entities

import androidx.annotation.Keep

import unnamed.JsonName

/**
 * Every flag defaults to false, so a key missing from the JSON reads as false.
 */
@Keep
data class ScheduleCreationInOnboardingConfig(
    @field:JsonName("wallv4") val wallV4: Boolean = false,
    @field:JsonName("wallv3") val wallV3: Boolean = false,
    @field:JsonName("mini") val mini: Boolean = false,
    @field:JsonName("plus") val plus: Boolean = false
)
