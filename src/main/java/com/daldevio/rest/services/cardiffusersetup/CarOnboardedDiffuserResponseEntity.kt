package com.daldevio.rest.services.cardiffusersetup

import unnamed.rdf

/**
 * The key car holds a list despite its singular name; the list may be empty.
 */
data class CarOnboardedDiffuserResponseEntity(
    @field:rdf("car")
    val car: List<OnboardedCarDiffuser>,
)
