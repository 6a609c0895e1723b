package com.daldevio.rest.services.subscriptions

import unnamed.Json

/**
 * Every field is nullable with a null default, and snake_case JSON keys such as first_name map
 * through the Json annotations.
 */
data class ChargeAddressDto(
    @field:Json("address1") val address1: String? = null,
    @field:Json("address2") val address2: String? = null,
    @field:Json("city") val city: String? = null,
    @field:Json("company") val company: String? = null,
    @field:Json("country") val country: String? = null,
    @field:Json("first_name") val firstName: String? = null,
    @field:Json("last_name") val lastName: String? = null,
    @field:Json("phone") val phone: String? = null,
    @field:Json("province") val province: String? = null,
    @field:Json("zip") val zip: String? = null
)
