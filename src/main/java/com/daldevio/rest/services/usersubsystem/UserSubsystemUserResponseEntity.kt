package com.daldevio.rest.services.usersubsystem

import unnamed.JsonName

/**
 * puid and email are always required; both name fields default to null.
 */
data class UserSubsystemUserResponseEntity(
    @field:JsonName("puid") val puid: String,
    @field:JsonName("email") val email: String,
    @field:JsonName("firstName") val firstName: String? = null,
    @field:JsonName("lastName") val lastName: String? = null
)
