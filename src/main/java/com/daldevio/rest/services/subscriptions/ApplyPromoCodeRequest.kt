/*
 * Holds a promo code, sent as JSON under the discount_code key.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class ApplyPromoCodeRequest(
    @SerializedName("discount_code") val discountCode: String,
)
