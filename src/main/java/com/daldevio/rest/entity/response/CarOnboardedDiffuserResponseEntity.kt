/*
 * Wraps the list of OnboardedCarDiffuser entries that Gson reads from the key car.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class CarOnboardedDiffuserResponseEntity(
    @field:SerializedName("car")
    val car: List<OnboardedCarDiffuser>
)
