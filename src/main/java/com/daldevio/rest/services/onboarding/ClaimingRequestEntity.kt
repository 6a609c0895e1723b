package com.daldevio.rest.services.onboarding

import unnamed.JsonKey

/**
 * Property claimingToken goes out under the wire key claim_token.
 */
data class ClaimingRequestEntity(
    @JsonKey("claim_token") val claimingToken: String,
    @JsonKey("model") val model: Int
)
