/*
 * Holds a shadow style read from JSON: a required color, plus radius and offsets defaulting to
 * 0.0.
 */
package com.seldevel.data.remote.seldevel.response.styling

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class StyleShadowResponse(
    val color: StyleColorResponse,
    val radius: Double = 0.0,
    val x: Double = 0.0,
    val y: Double = 0.0,
)
