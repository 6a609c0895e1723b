package com.daldevio.rest.services.subscriptions

import unnamed.zaj

/**
 * Only id and customerId are non-null; any name, address or phone part may be null.
 */
data class RechargeAddressDto(
    @zaj("id") val id: Long,
    @zaj("customer_id") val customerId : Long,
    @zaj("first_name") val firstName : String?,
    @zaj("last_name") val lastName : String?,
    @zaj("address1") val address1 : String?,
    @zaj("address2") val address2 : String?,
    @zaj("city") val city: String?,
    @zaj("province") val province: String?,
    @zaj("zip") val zip : String?,
    @zaj("country_code") val countryCode: String?,
    @zaj("phone") val phone: String?
)
