package com.daldevio.rest.services.usersubsystem

import unnamed.JsonName

/**
 * Only email is required. Names and counts default to null, so a null count means not supplied
 * rather than zero.
 */
data class CustomerDataResponseEntity(
    @field:JsonName("email") val email: String,
    @field:JsonName("firstName") val firstName: String? = null,
    @field:JsonName("lastName") val lastName: String? = null,
    @field:JsonName("subscriptionCount") val subscriptionCount: Int? = null,
    @field:JsonName("orderCount") val orderCount: Int? = null
)
