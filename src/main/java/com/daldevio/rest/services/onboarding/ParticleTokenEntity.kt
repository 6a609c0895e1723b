package com.daldevio.rest.services.onboarding

import unnamed.JsonKey

/**
 * Both properties have defaults, a null token and zero expiration, so callers must handle a
 * missing token.
 */
data class ParticleTokenEntity(
    @field:JsonKey("particle_access_token") val accessToken: String? = null,
    @field:JsonKey("particle_expiration") val expiration: Long = 0
)
