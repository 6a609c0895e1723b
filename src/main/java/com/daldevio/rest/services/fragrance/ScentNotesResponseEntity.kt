/*
 * Groups a fragrance's scent notes into top, middle and bottom string lists read from JSON.
 */
package com.daldevio.rest.services.fragrance

import com.google.gson.annotations.SerializedName

data class ScentNotesResponseEntity(
    @SerializedName("top") val top: List<String>,
    @SerializedName("middle") val middle: List<String>,
    @SerializedName("bottom") val bottom: List<String>
)
