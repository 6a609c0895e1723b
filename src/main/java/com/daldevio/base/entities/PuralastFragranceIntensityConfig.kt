package com.daldevio.base.entities

import unnamed.kg1

data class PuralastFragranceIntensityConfig(
    private val _intensityLevels: List<PuralastFragranceIntensityLevel>
) {
    // Falls back to kg1.A0 of the sorted levels when no range matches
    fun getByIntensityLevel(decimalIntensityValue: Int): PuralastFragranceIntensityLevel {
        return getSortedIntensityLevels().firstOrNull { it.intensityRange.t(decimalIntensityValue) }
            ?: kg1.A0(getSortedIntensityLevels())
    }

    fun getSortedIntensityLevels(): List<PuralastFragranceIntensityLevel> {
        // Levels are sorted again on every call, so the order they were stored in never matters.
        return _intensityLevels.sortedBy { it.intensityRange.i() }
    }

    fun getOrderInSortedList(puralastFragranceIntensityLevel: PuralastFragranceIntensityLevel): Int {
        val index = kg1.t0(getSortedIntensityLevels(), puralastFragranceIntensityLevel)
        // Found positions become 1-based, e.g. sorted index 0 gives 1. A negative result is
        // returned unchanged.
        return if (index >= 0) index + 1 else index
    }
}
