package com.daldevio.rest.services.devicedata

import unnamed.JsonFieldName

/**
 * A null list is kept distinct from an empty list of diffusion modes.
 */
data class DiffuserCapabilitiesResponseEntity(
    @field:JsonFieldName("diffusionModes") val diffusionModes: List<String>? = null
)
