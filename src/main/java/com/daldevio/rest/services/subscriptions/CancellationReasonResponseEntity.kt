/*
 * Models one cancellation reason from a JSON response; each field is a nullable string that
 * defaults to null, under a key that matches the property name.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class CancellationReasonResponseEntity(
    @SerializedName("key")
    val key: String? = null,

    @SerializedName("value")
    val value: String? = null,

    @SerializedName("secondaryQuestion")
    val secondaryQuestion: String? = null,

    @SerializedName("primaryDisposition")
    val primaryDisposition: String? = null,

    @SerializedName("productType")
    val productType: String? = null,
)
