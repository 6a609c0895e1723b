package com.daldevio.rest.services.gettingstartedwithpura

import unnamed.zaj

/**
 * Type is a plain string, and details can never be null.
 */
data class ActionEntity(
    @zaj("type") val type: String,
    @zaj("details") val details: ActionDetailsEntity
)
