/*
 * Gson maps a referrer lookup response onto this immutable record, renaming snake_case JSON keys
 * such as referral_link to camelCase properties and nesting a list of ReferralReceipt entries.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

/**
 * Only discountCode is nullable, so a referrer without a discount code is expected.
 */
data class IdentifyReferrerResponseEntity(
    @SerializedName("id")
    val id: String,
    @SerializedName("merchant_id")
    val merchantId: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("referral_link")
    val referralLink: String,
    @SerializedName("referral_discount_code")
    val discountCode: String?,
    @SerializedName("referral_receipts")
    val referralReceipts: List<ReferralReceipt>
)
