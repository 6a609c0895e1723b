package com.daldevio.rest.services.referfriend

import unnamed.rdf

/**
 * customerId is a Long while the other ids are strings. Both timestamps are nullable, unparsed
 * strings.
 */
data class ReferralReceipt(
    @rdf("id") val id: String,
    @rdf("email") val email: String,
    @rdf("customer_id") val customerId: Long,
    @rdf("merchant_id") val merchantId: String,
    @rdf("signed_up_at") val signedUpAt: String?,
    @rdf("completed_at") val completedAt: String?,
    @rdf("source") val source: String
)
