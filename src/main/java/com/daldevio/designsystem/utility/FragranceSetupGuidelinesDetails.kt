/*
 * Holds the guideline fractions for the fragrance setup screen, together with the nested container
 * and cap guideline sets.
 */
package com.daldevio.designsystem.utility

/**
 * Only the start and end fractions default to zero, so every other value must be passed in.
 */
data class FragranceSetupGuidelinesDetails(
    val startGuideLinePercentage: Float = .0f,
    val endGuideLinePercentage: Float = .0f,
    val fragranceSetupHeadingTextTopGuideLinePercentage: Float,
    val fragranceBayShadeImageTopGuideLinePercentage: Float,
    val diffuserCoverBottomGuideLinePercentage: Float,
    val diffuserFragranceBayImageTopGuideLinePercentage: Float,
    val diffuserFragranceBayImageBottomGuideLinePercentage: Float,
    val fragrancesContainerGuidelinesDetailsPercentage: FragrancesContainerGuidelinesDetails,
    val fragrancesCapContainerGuidelinesDetailsPercentage: FragrancesCapContainerGuidelinesDetails
)
