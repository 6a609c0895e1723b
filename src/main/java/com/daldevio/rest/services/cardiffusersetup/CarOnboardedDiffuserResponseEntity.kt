/*
 * Lists onboarded car diffusers, read from the JSON array under car.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class CarOnboardedDiffuserResponseEntity(
    @field:SerializedName("car")
    val car: List<OnboardedCarDiffuser>,
)
