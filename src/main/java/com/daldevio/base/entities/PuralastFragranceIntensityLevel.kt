/*
 * Describes one intensity level: its raw value range and display label.
 */
package com.daldevio.base.entities

data class PuralastFragranceIntensityLevel(
    val level: String,
    val mappedIntensityValue: Int,
    val intensityRange: IntRange,
    val displayName: String
)
