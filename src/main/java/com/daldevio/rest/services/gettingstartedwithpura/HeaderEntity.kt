package com.daldevio.rest.services.gettingstartedwithpura

import unnamed.JsonField

/**
 * Nothing here checks type against details; details is always required.
 */
data class HeaderEntity(
    @JsonField("type")
    val type: String,
    @JsonField("details")
    val details: HeaderDetailsEntity
)
