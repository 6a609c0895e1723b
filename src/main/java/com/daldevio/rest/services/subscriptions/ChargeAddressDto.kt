/*
 * Holds a postal address for a charge, mapped to and from snake_case JSON keys through Gson's
 * field-level names.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a JSON key that is absent leaves its property
 * null.
 */
data class ChargeAddressDto(
    @field:SerializedName("address1") val address1: String? = null,
    @field:SerializedName("address2") val address2: String? = null,
    @field:SerializedName("city") val city: String? = null,
    @field:SerializedName("company") val company: String? = null,
    @field:SerializedName("country") val country: String? = null,
    @field:SerializedName("first_name") val firstName: String? = null,
    @field:SerializedName("last_name") val lastName: String? = null,
    @field:SerializedName("phone") val phone: String? = null,
    @field:SerializedName("province") val province: String? = null,
    @field:SerializedName("zip") val zip: String? = null
)
