/*
 * Wrapper matching a reply whose purchase sits under the "onetime" key.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class OneTimePurchaseResponseEntity(
    @SerializedName("onetime") val onetime: OneTimePurchaseDto? = null
)
