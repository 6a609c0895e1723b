/*
 * Wraps a FooterDetailsEntity with a type string read from the type key.
 */
package com.daldevio.rest.services.gettingstartedwithpura

import com.google.gson.annotations.SerializedName

data class FooterItemEntity(
    @SerializedName("type") val type: String,
    @SerializedName("details") val details: FooterDetailsEntity
)
