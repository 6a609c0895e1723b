/*
 * Two fragrance states: a known fragrance with name, description and scent notes and types that
 * default to empty, or a singleton for an unrecognized fragrance.
 */
package unnamed

import com.daldevio.base.entities.ScentNotes

sealed interface FragranceScentNotesData {
    data class Fragrance(
        val fragranceName: String,
        val description: String,
        val scentNotes: ScentNotes = ScentNotes.EMPTY,
        val scentTypes: List<ScentType> = emptyList(),
        val isFueM3ChangesEnabled: Boolean = false,
    ) : FragranceScentNotesData

    data object UnknownFragrance : FragranceScentNotesData
}
