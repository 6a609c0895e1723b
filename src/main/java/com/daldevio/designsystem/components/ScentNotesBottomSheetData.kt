/*
 * Describes a scent-notes bottom sheet's content: a known fragrance, or one shared object for an
 * unknown fragrance.
 */
package com.daldevio.designsystem.components

import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.entities.ScentType

sealed interface ScentNotesBottomSheetData {
    /**
     * Only name and description are required; other fields default to empty or null.
     */
    data class Fragrance(
        val fragranceName: String,
        val description: String,
        val scentNotes: ScentNotes = ScentNotes.EMPTY,
        val scentTypes: List<ScentType> = emptyList(),
        val productHandle: String? = null,
        val fragranceCode: String? = null,
    ): ScentNotesBottomSheetData
    data object UnknownFragrance: ScentNotesBottomSheetData
}
