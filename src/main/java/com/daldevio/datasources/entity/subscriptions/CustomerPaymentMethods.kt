/*
 * Groups a customer's payment methods and returns the details of the first method listing a given
 * address id, or null.
 */
package com.daldevio.datasources.entity.subscriptions

data class CustomerPaymentMethods(
    val id: String,
    val email: String,
    val paymentMethods: List<PaymentMethod>
) {
    fun getPaymentDetails(addressId: String): PaymentDetails? {
        return paymentMethods.find { it.addressIds.contains(addressId) }?.paymentDetails
    }
}
