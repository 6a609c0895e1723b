/*
 * Response body holding the list of charges under the charges key.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class GetChargesResponseEntity(
    @SerializedName("charges") val charges: List<ChargeDto>,
)
