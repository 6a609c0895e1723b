package com.daldevio.rest.services.devicecontrol

import unnamed.JsonFieldName

/**
 * The mode string is sent unchanged under "mode"; nothing here checks it against allowed values.
 */
data class SetDiffusionModeRequestEntity(
    @field:JsonFieldName("mode") val mode: String
)
