package com.daldevio.rest.services.referfriend

import unnamed.rdf

/**
 * codeShares is annotated as shares. The completed customer list is non-null and may be empty.
 */
data class ReferralCodeDetails(
    @rdf("code") val code: String,
    @rdf("shares") val codeShares: Int,
    @rdf("orders") val orders: Int,
    @rdf("completed_referral_customers") val completedReferralCustomers: List<CompletedReferralCustomer>
)
