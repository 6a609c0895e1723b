package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * Carries only a bay number, unlike FragranceRequestEntity, which also needs a code.
 */
data class FragranceRemoveRequestEntity(
    @field:JsonName("bay")
    val bay: Int
)
