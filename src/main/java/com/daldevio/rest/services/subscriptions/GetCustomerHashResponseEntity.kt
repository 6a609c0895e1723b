/*
 * Pairs a customer hash string with that customer's payment-methods object, each read from the
 * JSON key named in its annotation.
 */
package com.daldevio.rest.services.subscriptions

import unnamed.CustomerPaymentMethodsResponseEntity
import com.google.gson.annotations.SerializedName

data class GetCustomerHashResponseEntity(
    @field:SerializedName("customer_hash") val customerHash: String,
    @field:SerializedName("customer") val customer : CustomerPaymentMethodsResponseEntity
)
