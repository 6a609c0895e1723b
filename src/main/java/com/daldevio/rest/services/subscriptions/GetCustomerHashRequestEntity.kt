/*
 * Request flags choosing which customer sections to fetch; each defaults to null, and Gson leaves
 * null fields out of its output unless configured to serialize nulls.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class GetCustomerHashRequestEntity(
    @SerializedName("address") val getAddress: Boolean? = null,
    @SerializedName("subscription") val getSubscription: Boolean? = null,
    @SerializedName("payment") val getPayment: Boolean? = null,
)
