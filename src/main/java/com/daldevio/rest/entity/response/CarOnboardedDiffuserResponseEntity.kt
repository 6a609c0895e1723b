package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * The "car" key holds a list, so several diffusers can come back.
 */
data class CarOnboardedDiffuserResponseEntity(
    @field:hba("car")
    val car: List<OnboardedCarDiffuser>
)
