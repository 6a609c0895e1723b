/*
 * Request body with address and charge ids, sent as address_id and charge_id.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class RemovePromoCodeRequest(
    @SerializedName("address_id") val addressId: Int,
    @SerializedName("charge_id") val chargeId: Int
)
