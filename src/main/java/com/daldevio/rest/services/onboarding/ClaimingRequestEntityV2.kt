/*
 * Request body pairing a claim token, sent as "claim_token", with an integer model.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

data class ClaimingRequestEntityV2(
    @SerializedName("claim_token") val claimingToken: String,
    @SerializedName("model") val model: Int,
)
