package com.daldevio.rest.services.cardiffusersetup

import unnamed.rdf

/**
 * Its rdf keys are snake_case, unlike the camelCase keys of the batched events.
 */
data class Bay(
    @field:rdf("code")
    val code: String,
    @field:rdf("wearing_time")
    val wearingTime: Long,
    @field:rdf("low_fragrance")
    val lowFragrance: Boolean,
)
