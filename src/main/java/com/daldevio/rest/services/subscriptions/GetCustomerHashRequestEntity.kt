package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * Each flag defaults to null, so leaving it unset differs from passing false.
 */
data class GetCustomerHashRequestEntity(
    @JsonName("address") val getAddress: Boolean? = null,
    @JsonName("subscription") val getSubscription: Boolean? = null,
    @JsonName("payment") val getPayment: Boolean? = null,
)
