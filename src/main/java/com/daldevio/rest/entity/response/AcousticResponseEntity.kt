package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * Holds a single non-null success flag that has no default value.
 */
data class AcousticResponseEntity(
    @field:hba("success")
    val success: Boolean
)
