package com.daldevio.rest.services.subscriptions

import unnamed.JsonField

/**
 * All nine fields must be passed, though any may be null. JSON keys such as first_name and
 * last_name come from the annotations, so renaming a property does not change the wire name.
 */
data class UpdateShippingAddressRequest(
    @field:JsonField("address1") val address1: String?,
    @field:JsonField("address2") val address2: String?,
    @field:JsonField("city") val city: String?,
    @field:JsonField("province") val province: String?,
    @field:JsonField("zip") val zip: String?,
    @field:JsonField("country") val country: String?,
    @field:JsonField("first_name") val firstName: String?,
    @field:JsonField("last_name") val lastName: String?,
    @field:JsonField("phone") val phone: String?,
)
