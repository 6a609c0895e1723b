/*
 * Gson maps the JSON keys skillLinked and skillLinkStatus onto a Boolean and a String with
 * different names.
 */
package com.daldevio.rest.services.smarthome

import com.google.gson.annotations.SerializedName

data class GetAlexaLinkStatusResponseEntity(
    @field:SerializedName("skillLinked")
    val isSkillLinked: Boolean,
    @field:SerializedName("skillLinkStatus")
    val linkStatus: String
)
