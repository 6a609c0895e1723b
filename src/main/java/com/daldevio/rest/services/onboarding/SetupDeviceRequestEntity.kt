package com.daldevio.rest.services.onboarding

import unnamed.rdf

/**
 * Every field is required. Model is numeric, while the versions and timezone stay unvalidated
 * strings.
 */
data class SetupDeviceRequestEntity(
    @rdf("fwVersion") val fwVersion: String,
    @rdf("hwVersion") val hwVersion: String,
    @rdf("timezone") val timezone: String,
    @rdf("model") val model: Int
)
