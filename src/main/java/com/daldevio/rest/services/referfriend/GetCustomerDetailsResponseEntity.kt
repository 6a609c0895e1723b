package com.daldevio.rest.services.referfriend

import unnamed.rdf

/**
 * The referral code details are a required nested object, annotated as referral_code rather than
 * by the property name.
 */
data class GetCustomerDetailsResponseEntity(
    @rdf("email") val email: String,
    @rdf("points_earned") val pointsEarned: Long,
    @rdf("points_balance") val pointsBalance: Long,
    @rdf("referral_code") val referralCodeDetails: ReferralCodeDetails
)
