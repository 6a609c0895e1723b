package com.daldevio.rest.services.productlists

import unnamed.JsonName

/**
 * None of the four lists has a default, so all must be supplied.
 */
data class ScentNotesResponseEntity(
    @JsonName("scentTypes")
    val scentTypes: List<String>,
    @JsonName("topNotes")
    val topNotes: List<String>,
    @JsonName("middleNotes")
    val middleNotes: List<String>,
    @JsonName("bottomNotes")
    val bottomNotes: List<String>,
)
