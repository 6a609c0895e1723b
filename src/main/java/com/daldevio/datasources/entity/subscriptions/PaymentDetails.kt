/*
 * Card summary for a payment method; the brand may be absent.
 */
package com.daldevio.datasources.entity.subscriptions

data class PaymentDetails(
    val brand: String?,
    val expMonth: Int,
    val expYear: Int,
    val lastCardDigits: String
)
