/*
 * Bundles Float guideline positions; only the start and end positions default to 0f, while the
 * others, including the two nested container guideline groups, must always be supplied by the
 * caller.
 */
package unnamed

data class FragranceSetupGuidelinesDetails(
    val startGuideLinePercentage: Float = 0f,
    val endGuideLinePercentage: Float = 0f,
    val fragranceSetupHeadingTextTopGuideLinePercentage: Float,
    val fragranceBayShadeImageTopGuideLinePercentage: Float,
    val diffuserCoverBottomGuideLinePercentage: Float,
    val diffuserFragranceBayImageTopGuideLinePercentage: Float,
    val diffuserFragranceBayImageBottomGuideLinePercentage: Float,
    val fragrancesContainerGuidelinesDetailsPercentage: FragrancesContainerGuidelines,
    val fragrancesCapContainerGuidelinesDetailsPercentage: FragrancesCapContainerGuidelines
)
