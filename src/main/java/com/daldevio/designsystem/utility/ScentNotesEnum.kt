/*
 * Maps each supported scent-note type string to its icon drawable and provides a lookup from the
 * raw type string.
 */
package com.daldevio.designsystem.utility

import com.daldevio.base.R

enum class ScentNotesEnum(val scentType: String, val iconRes: Int) {
    AMBER(
        scentType = "amber",
        iconRes = R.drawable.ic_scent_notes_amber
    ),
    CITRUS(
        scentType = "citrus",
        iconRes = R.drawable.ic_scent_notes_citrus
    ),
    FLORAL(
        scentType = "floral",
        iconRes = R.drawable.ic_scent_notes_floral
    ),
    FRESH(
        scentType = "fresh",
        iconRes = R.drawable.ic_scent_notes_fresh
    ),
    FRUITY(
        scentType = "fruity",
        iconRes = R.drawable.ic_scent_notes_fruity
    ),
    WOODY(
        scentType = "woody",
        iconRes = R.drawable.ic_scent_notes_woody
    ),
    GOURMAND(
        scentType = "gourmand",
        iconRes = R.drawable.ic_scent_notes_gourmand
    ),
    /**
     * This type string contains a space, and callers must send it exactly as written for a match.
     */
    AROMATIC_HERBAL(
        scentType = "aromatic herbal",
        iconRes = R.drawable.ic_scent_notes_aromatic_herbal
    ),
    FOUGERE(
        scentType = "fougere",
        iconRes = R.drawable.ic_scent_notes_fougere
    ),
    MARINE(
        scentType = "marine",
        iconRes = R.drawable.ic_scent_notes_marine
    ),
    GREEN(
        scentType = "green",
        iconRes = R.drawable.ic_scent_notes_green
    ),
    SPICE(
        scentType = "spice",
        iconRes = R.drawable.ic_scent_notes_spice
    );

    companion object {
        /**
         * Matches scentType exactly and case-sensitively, in declaration order, and returns null
         * for unknown input. "Amber" or "aromatic_herbal" give null, while "aromatic herbal" gives
         * AROMATIC_HERBAL. Because the scentType values are distinct, at most one entry can match.
         */
        fun fromType(type: String): ScentNotesEnum? =
            entries.find { it.scentType == type }
    }
}
