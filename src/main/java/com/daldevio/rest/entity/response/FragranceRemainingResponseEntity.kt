package com.daldevio.rest.entity.response

import unnamed.JsonKey

/**
 * Non-nullable, unlike the device entities, so a percentage is always held.
 */
data class FragranceRemainingResponseEntity(
    @field:JsonKey(value = "percentageRemaining")
    val percentageRemaining: Int,
)
