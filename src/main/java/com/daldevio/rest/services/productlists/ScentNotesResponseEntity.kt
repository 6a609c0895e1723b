/*
 * Holds scent data read from a response by Gson: scent types plus top, middle and bottom notes.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

/**
 * Each list keeps the order of the JSON array it was read from.
 */
data class ScentNotesResponseEntity(
    @SerializedName("scentTypes")
    val scentTypes: List<String>,
    @SerializedName("topNotes")
    val topNotes: List<String>,
    @SerializedName("middleNotes")
    val middleNotes: List<String>,
    @SerializedName("bottomNotes")
    val bottomNotes: List<String>,
)
