package com.daldevio.base.entities

import kotlinx.serialization.Serializable

/**
 * Explore Tab V2
 * @property enabled Whether the Explore Tab V2 is enabled
 */
@Serializable
data class ExploreTabV2(
    val enabled: Boolean,
    val url: String
)
