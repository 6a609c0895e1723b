/*
 * Holds the percentageRemaining integer from a JSON response, decoded through Gson.
 */
package com.daldevio.rest.services.fragrance

import com.google.gson.annotations.SerializedName

data class FragranceRemainingResponseEntity(
    @SerializedName("percentageRemaining") val percentageRemaining: Int
)
