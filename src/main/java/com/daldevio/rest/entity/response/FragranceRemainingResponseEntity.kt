/*
 * Share of a fragrance left, as a whole-number percentage from the server.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class FragranceRemainingResponseEntity(
    @field:SerializedName(value = "percentageRemaining")
    val percentageRemaining: Int,
)
