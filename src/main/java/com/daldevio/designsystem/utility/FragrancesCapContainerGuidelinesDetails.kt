package com.daldevio.designsystem.utility

/**
 * Three cap guideline values with no defaults, so callers must supply each one.
 */
data class FragrancesCapContainerGuidelinesDetails(
    val capBottomGuideline: Float,
    val capOutsideGuideline: Float,
    val capInsideGuideline: Float
)
