/*
 * Holds the Alexa skill link reply: a linked flag and a status string.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

internal data class GetAlexaLinkStatusResponseEntity(
    @SerializedName("skillLinked") val isSkillLinked: Boolean,
    @SerializedName("skillLinkStatus") val linkStatus: String,
)
