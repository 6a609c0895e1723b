package com.daldevio.rest.services.referfriend

import unnamed.rdf

/**
 * The property names differ from their annotated keys. lastSeen stays an unparsed string.
 */
data class CompletedReferralCustomer(
    @rdf("email") val email: String,
    @rdf("referral_points_contributed") val contributedPoints: Long,
    @rdf("last_seen_at") val lastSeen: String
)
