/*
 * Request body carrying one address id as a string under the key addressId.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class SendEditPaymentInfoEmailRequest(
    @SerializedName("addressId") val addressId: String
)
