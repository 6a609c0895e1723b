package com.daldevio.rest.utility

import unnamed.JsonName

/**
 * success defaults to null, so callers must treat null apart from true or false.
 */
data class DefaultSuccessResponseEntity(
    @field:JsonName("success") val success: Boolean? = null
)
