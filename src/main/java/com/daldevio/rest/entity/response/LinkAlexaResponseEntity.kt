/*
 * Gson fills linkStatus from the skillLinkStatus key, keeping the status as a plain String rather
 * than an enum.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class LinkAlexaResponseEntity(
    @SerializedName("skillLinkStatus")
    val linkStatus: String
)
