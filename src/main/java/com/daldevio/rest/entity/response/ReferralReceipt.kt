/*
 * Holds one referral record parsed from JSON by Gson. signedUpAt and completedAt are nullable
 * strings, so either one can be absent.
 */
package com.daldevio.rest.entity.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReferralReceipt(
    @SerializedName("id")
    val id: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("customer_id")
    val customerId: Int,
    @SerializedName("merchant_id")
    val merchantId: String,
    @SerializedName("signed_up_at")
    val signedUpAt: String?,
    @SerializedName("completed_at")
    val completedAt: String?,
    @SerializedName("source")
    val source: String
)
