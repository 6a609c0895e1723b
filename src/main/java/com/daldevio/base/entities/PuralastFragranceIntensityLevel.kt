package com.daldevio.base.entities

import unnamed.di5

/**
 * The config matches incoming values against intensityRange and orders levels by it.
 */
data class PuralastFragranceIntensityLevel(
    val level: String,
    val mappedIntensityValue: Int,
    val intensityRange: di5,
    val displayName: String
)
