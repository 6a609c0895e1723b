package com.daldevio.rest.entity.response

import unnamed.JsonField

/**
 * linkStatus holds the raw "skillLinkStatus" string; no set of allowed values is enforced here.
 */
data class LinkAlexaResponseEntity(
    @JsonField("skillLinkStatus")
    val linkStatus: String
)
