package com.daldevio.rest.services.subscriptions

import unnamed.CustomerDto
import unnamed.JsonKey

/**
 * Both fields are non-nullable with no defaults, so a hash and a customer are always required.
 */
data class GetCustomerHashResponseEntity(
    @field:JsonKey("customer_hash") val customerHash: String,
    @field:JsonKey("customer") val customer : CustomerDto
)
