/*
 * Holds one string that Gson reads from the JSON key skillLinkStatus.
 */
package com.daldevio.rest.services.smarthome

import com.google.gson.annotations.SerializedName

data class LinkAlexaResponseEntity(
    @field:SerializedName("skillLinkStatus")
    val linkStatus: String
)
