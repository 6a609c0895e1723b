package com.daldevio.rest.services.roomprofiles

import unnamed.Json

/**
 * Request body holding only the new name, which cannot be null.
 */
data class ChangeDiffuserNameRequestEntity(
    @field:Json("name") val name: String,
)
