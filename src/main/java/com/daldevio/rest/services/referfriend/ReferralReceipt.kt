/*
 * One referral receipt; the signup and completion timestamps stay unparsed strings and are
 * nullable, so Gson yields null when the server sends null or omits them.
 */
package com.daldevio.rest.services.referfriend

import com.google.gson.annotations.SerializedName

data class ReferralReceipt(
    @SerializedName("id") val id: String,
    @SerializedName("email") val email: String,
    @SerializedName("customer_id") val customerId: Long,
    @SerializedName("merchant_id") val merchantId: String,
    @SerializedName("signed_up_at") val signedUpAt: String?,
    @SerializedName("completed_at") val completedAt: String?,
    @SerializedName("source") val source: String
)
