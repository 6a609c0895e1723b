/*
 * JSON body for cancelling a charge; primaryDisposition is written as cancellation_reason and
 * secondaryDisposition as cancellation_reason_comments, both defaulting to null.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class CancelChargeRequestEntity(

    @SerializedName("cancellation_reason")
    val primaryDisposition: String? = null,

    @SerializedName("cancellation_reason_comments")
    val secondaryDisposition: String? = null
)
