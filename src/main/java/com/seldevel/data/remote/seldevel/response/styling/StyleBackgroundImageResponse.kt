/*
 * Background-image styling read from JSON: only imageUrl is required, and every other property
 * defaults to null when its key is absent.
 */
package com.seldevel.data.remote.seldevel.response.styling

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class StyleBackgroundImageResponse(
    val imageUrl: String,
    val blurHash: String? = null,
    val intrinsicSize: StyleSizeResponse? = null,
    val contentMode: String? = null,
    val verticalAlignment: String? = null,
    val horizontalAlignment: String? = null,
)
