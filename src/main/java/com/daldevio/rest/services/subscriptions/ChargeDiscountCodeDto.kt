/*
 * Holds a discount code attached to a charge, mapped to JSON by Gson.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * The amount is kept as a String, and an absent key leaves its field null.
 */
data class ChargeDiscountCodeDto(
    @field:SerializedName("code") val code: String? = null,
    @field:SerializedName("recharge_discount_id") val rechargeDiscountId: Int? = null,
    @field:SerializedName("amount") val amount: String? = null,
    @field:SerializedName("type") val type: String? = null
)
