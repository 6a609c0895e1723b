/*
 * Payment method linking its id to its address ids and card details.
 */
package com.daldevio.datasources.entity.subscriptions

data class PaymentMethod(
    val id: String,
    val addressIds: List<String>,
    val paymentDetails: PaymentDetails
)
