package com.daldevio.rest.services.smarthome

import unnamed.rdf

/**
 * linkStatus is tagged "skillLinkStatus", the same key GetAlexaLinkStatusResponseEntity uses.
 */
data class LinkAlexaResponseEntity(
    @field:rdf("skillLinkStatus")
    val linkStatus: String
)
