/*
 * Recharge shipping address mapped by Gson from snake_case JSON keys.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Only id and customerId are declared non-null. Gson fills fields by reflection and does not check
 * Kotlin nullability, so a missing key is not rejected at parse time. Every other field may be
 * null, so partial addresses still parse.
 */
data class RechargeAddressDto(
    @SerializedName("id") val id: Long,
    @SerializedName("customer_id") val customerId : Long,
    @SerializedName("first_name") val firstName : String?,
    @SerializedName("last_name") val lastName : String?,
    @SerializedName("address1") val address1 : String?,
    @SerializedName("address2") val address2 : String?,
    @SerializedName("city") val city: String?,
    @SerializedName("province") val province: String?,
    @SerializedName("zip") val zip : String?,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("phone") val phone: String?
)
