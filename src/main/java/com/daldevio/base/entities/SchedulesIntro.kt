/*
 * Serializable pair of boolean flags, named for home and car onboarding.
 */
package com.daldevio.base.entities

import kotlinx.serialization.Serializable

@Serializable
data class SchedulesIntro(
    val homeOnboarding: Boolean,
    val carOnboarding: Boolean
)
