/*
 * Sends a claiming token, serialized by Gson under the snake_case key "claim_token".
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class ClaimingRequestEntity(
    @SerializedName("claim_token")
    val claimingToken: String
)
