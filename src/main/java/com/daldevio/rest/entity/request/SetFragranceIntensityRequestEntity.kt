package com.daldevio.rest.entity.request

import unnamed.hba

/**
 * The hba keys "bay" and "intensity" differ from the property names bayIndex and
 * fragranceIntensity.
 */
data class SetFragranceIntensityRequestEntity(
    @field:hba("controller")
    val controller: String,
    @field:hba("bay")
    val bayIndex: Int,
    @field:hba("intensity")
    val fragranceIntensity: Int
)
