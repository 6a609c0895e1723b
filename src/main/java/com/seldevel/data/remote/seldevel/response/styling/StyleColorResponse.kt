/*
 * A color read from JSON: light is required, and dark is optional and defaults to null.
 */
package com.seldevel.data.remote.seldevel.response.styling

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class StyleColorResponse(
    val light: String,
    val dark: String? = null,
)
