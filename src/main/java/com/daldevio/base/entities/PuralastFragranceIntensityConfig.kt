/*
 * Picks the configured intensity level whose range holds a raw value, with levels ordered by the
 * start of their ranges.
 */
package com.daldevio.base.entities

data class PuralastFragranceIntensityConfig(
    private val _intensityLevels: List<PuralastFragranceIntensityLevel>
) {
    // Falls back to the last of the sorted levels when no range matches
    fun getByIntensityLevel(decimalIntensityValue: Int): PuralastFragranceIntensityLevel {
        // With overlapping ranges the lower-starting level wins; an empty level list makes last()
        // throw.
        return getSortedIntensityLevels().firstOrNull { decimalIntensityValue in it.intensityRange }
            ?: getSortedIntensityLevels().last()
    }

    fun getSortedIntensityLevels(): List<PuralastFragranceIntensityLevel> {
        return _intensityLevels.sortedBy { it.intensityRange.first }
    }

    fun getOrderInSortedList(puralastFragranceIntensityLevel: PuralastFragranceIntensityLevel): Int {
        val index = getSortedIntensityLevels().indexOf(puralastFragranceIntensityLevel)
        // Gives a 1-based position, so the lowest level is 1; a level not in the list stays -1.
        return if (index >= 0) index + 1 else index
    }
}
