package com.daldevio.rest.entity.response

import unnamed.JsonField

/**
 * Both fields have defaults, so a no-argument instance has a null token and expiration 0.
 */
data class ParticleTokenEntity(
    @JsonField("particle_access_token")
    val accessToken: String? = null,
    @JsonField("particle_expiration")
    val expiration: Long = 0
)
