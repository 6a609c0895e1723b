package com.daldevio.rest.entity.response

import unnamed.JsonField

/**
 * Only discountCode may be null; every other field, including the referralReceipts list, is
 * non-null.
 */
data class IdentifyReferrerResponseEntity(
    @JsonField("id")
    val id: String,
    @JsonField("merchant_id")
    val merchantId: String,
    @JsonField("email")
    val email: String,
    @JsonField("referral_link")
    val referralLink: String,
    @JsonField("referral_discount_code")
    val discountCode: String?,
    @JsonField("referral_receipts")
    val referralReceipts: List<ReferralReceipt>
)
