/*
 * Serializable flags. carEnabled may be null, and it defaults to false when the field is missing
 * on decode.
 */
package com.daldevio.base.entities

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingRefresh(
    val homeEnabled: Boolean,
    val carEnabled: Boolean? = false
)
