/*
 * Holds an access token string and an expiration number, read from snake_case JSON keys.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

/**
 * Both parameters have defaults, so Kotlin also generates a no-argument constructor.
 */
data class ParticleTokenEntity(
    @field:SerializedName("particle_access_token") val accessToken: String? = null,
    @field:SerializedName("particle_expiration") val expiration: Long = 0
)
