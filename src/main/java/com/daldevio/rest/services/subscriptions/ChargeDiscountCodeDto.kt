package com.daldevio.rest.services.subscriptions

import unnamed.Json

/**
 * amount is kept as a String, and every field defaults to null.
 */
data class ChargeDiscountCodeDto(
    @field:Json("code") val code: String? = null,
    @field:Json("recharge_discount_id") val rechargeDiscountId: Int? = null,
    @field:Json("amount") val amount: String? = null,
    @field:Json("type") val type: String? = null
)
