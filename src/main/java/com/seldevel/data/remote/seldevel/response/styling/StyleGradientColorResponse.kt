/*
 * A gradient read from JSON: a required list of colors plus required start and end point strings,
 * with no defaults.
 */
package com.seldevel.data.remote.seldevel.response.styling

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class StyleGradientColorResponse(
    val colors: List<StyleColorResponse>,
    val startPoint: String,
    val endPoint: String,
)
