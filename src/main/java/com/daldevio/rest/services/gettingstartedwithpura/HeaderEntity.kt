/*
 * Pairs a header type string with the HeaderDetailsEntity that Gson reads from the nested details
 * object.
 */
package com.daldevio.rest.services.gettingstartedwithpura

import com.google.gson.annotations.SerializedName

data class HeaderEntity(
    @SerializedName("type")
    val type: String,
    @SerializedName("details")
    val details: HeaderDetailsEntity
)
