package com.daldevio.rest.services.smarthome

import unnamed.rdf

/**
 * Tagged keys are "skillLinked" and "skillLinkStatus", not the property names.
 */
data class GetAlexaLinkStatusResponseEntity(
    @field:rdf("skillLinked")
    val isSkillLinked: Boolean,
    @field:rdf("skillLinkStatus")
    val linkStatus: String
)
