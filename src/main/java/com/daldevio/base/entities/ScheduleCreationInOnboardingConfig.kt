/*
 * Four Gson-mapped flags, read from the JSON keys wallv4, wallv3, mini and plus, each false unless
 * set.
 */
package com.daldevio.base.entities

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ScheduleCreationInOnboardingConfig(
    @field:SerializedName("wallv4") val wallV4: Boolean = false,
    @field:SerializedName("wallv3") val wallV3: Boolean = false,
    @field:SerializedName("mini") val mini: Boolean = false,
    @field:SerializedName("plus") val plus: Boolean = false
)
