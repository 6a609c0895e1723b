/*
 * Response describing an identified referrer: its ids, email and referral link, an optional
 * discount code, and the referral receipts tied to it.
 */
package com.daldevio.rest.services.referfriend

import com.google.gson.annotations.SerializedName

data class IdentifyReferrerResponseEntity(
    @SerializedName("id") val id: String,
    @SerializedName("merchant_id") val merchantId: String,
    @SerializedName("email") val email: String,
    @SerializedName("referral_link") val referralLink: String,
    @SerializedName("referral_discount_code") val discountCode: String?,
    @SerializedName("referral_receipts") val referralReceipts: List<ReferralReceipt>
)
