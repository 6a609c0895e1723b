package com.daldevio.rest.services.roomprofiles

import unnamed.Json

/**
 * Request body holding only the optIn flag, which cannot be null.
 */
data class RoomProfileExperimentRequestEntity(
    @field:Json("optIn") val optIn: Boolean,
)
