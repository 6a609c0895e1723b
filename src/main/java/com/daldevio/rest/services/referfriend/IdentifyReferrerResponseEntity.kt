package com.daldevio.rest.services.referfriend

import unnamed.rdf

/**
 * The discount code may be null. The receipt list is non-null but may be empty.
 */
data class IdentifyReferrerResponseEntity(
    @rdf("id") val id: String,
    @rdf("merchant_id") val merchantId: String,
    @rdf("email") val email: String,
    @rdf("referral_link") val referralLink: String,
    @rdf("referral_discount_code") val discountCode: String?,
    @rdf("referral_receipts") val referralReceipts: List<ReferralReceipt>
)
