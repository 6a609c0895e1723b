/*
 * Claim request body that sends the token as claim_token together with an integer model.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

data class ClaimingRequestEntity(
    @SerializedName("claim_token") val claimingToken: String,
    @SerializedName("model") val model: Int
)
