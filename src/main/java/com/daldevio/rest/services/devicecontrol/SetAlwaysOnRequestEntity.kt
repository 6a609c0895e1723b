package com.daldevio.rest.services.devicecontrol

import unnamed.rdf

/**
 * Data class equality and copy compare only this bay index.
 */
data class SetAlwaysOnRequestEntity(
    @field:rdf("bay")
    val bayIndex: Int
)
