package com.daldevio.rest.entity.response

import unnamed.JsonField

/**
 * Maps the JSON key "retry" onto the differently named retrySignIn property.
 */
data class IsMigrationNeededResponseEntity(
    @JsonField("retry")
    val retrySignIn: Boolean,
)
