/*
 * Lists the diffusion modes a diffuser reports; the list is null when the JSON omits the key.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class DiffuserCapabilitiesResponseEntity(
    @field:SerializedName("diffusionModes") val diffusionModes: List<String>? = null
)
