/*
 * Request body holding a shipping address plus the recipient's name and phone, with each value
 * mapped to a snake_case JSON key such as first_name.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * No property has a default value, so every argument must be passed, though any of them may be
 * null.
 */
data class UpdateShippingAddressRequest(
    @field:SerializedName("address1") val address1: String?,
    @field:SerializedName("address2") val address2: String?,
    @field:SerializedName("city") val city: String?,
    @field:SerializedName("province") val province: String?,
    @field:SerializedName("zip") val zip: String?,
    @field:SerializedName("country") val country: String?,
    @field:SerializedName("first_name") val firstName: String?,
    @field:SerializedName("last_name") val lastName: String?,
    @field:SerializedName("phone") val phone: String?,
)
