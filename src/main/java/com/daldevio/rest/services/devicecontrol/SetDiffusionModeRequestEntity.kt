/*
 * Request body for setting the diffusion mode, which Gson writes under the JSON key "mode".
 */
package com.daldevio.rest.services.devicecontrol

import com.google.gson.annotations.SerializedName

data class SetDiffusionModeRequestEntity(
    @field:SerializedName("mode") val mode: String
)
