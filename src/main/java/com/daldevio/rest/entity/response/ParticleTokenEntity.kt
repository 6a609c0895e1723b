/*
 * Holds an access token and its expiration, and the defaults leave a null token and expiration 0
 * when keys are missing.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class ParticleTokenEntity(
    @SerializedName("particle_access_token")
    val accessToken: String? = null,
    @SerializedName("particle_expiration")
    val expiration: Long = 0
)
