/*
 * Chooses the layout guideline fractions for the fragrance-setup screen from the product model and
 * the width reported by getScreenWidthDp. Every branch of the when does the same three things. It
 * fetches the container and cap values through getContainerGuidelines and
 * getCapContainerGuidelines, and the heading top fraction through
 * getFragranceSetupHeadingTextTopGuideLinePercentage. It then wraps them with fixed constants in
 * one FragranceSetupGuidelinesDetails. Each model has a wide set of constants for widths above 700
 * and a narrow set otherwise. Both functions are composable, so they can only be called from
 * composition.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
internal fun ProductModel.getFragranceSetupGuidelinesDetails(): FragranceSetupGuidelinesDetails {
    // Read once here and shared by every branch; the heading helper reads the width again on its
    // own.
    val screenWidth = getScreenWidthDp()
    // PURA_PLUS and PURA_MINI get their own constants; every other model falls into the else
    // branch.
    return when (this) {
        ProductModel.PURA_PLUS -> {
            val containerStartPadding = getContainerGuidelines(this)
            val capContainerVerticalBiase = getCapContainerGuidelines(this)
            val fragranceSetupHeadingTextTopGuideLine = getFragranceSetupHeadingTextTopGuideLinePercentage()
            // Strictly greater than 700: a width of 701 takes the wide set and 700 takes the
            // narrow one. The heading helper tests below 700 instead, so at exactly 700 this picks
            // the narrow constants while the heading fraction comes back as 0.66f.
            if (screenWidth > 700) {
                FragranceSetupGuidelinesDetails(
                    startGuideLinePercentage = 0.09f,
                    endGuideLinePercentage = 0.09f,
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLine,
                    fragranceBayShadeImageTopGuideLinePercentage = 0.47f,
                    diffuserCoverBottomGuideLinePercentage = 0.1f,
                    diffuserFragranceBayImageTopGuideLinePercentage = 0.125f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = -0.09f,
                    fragrancesContainerGuidelinesDetailsPercentage = containerStartPadding,
                    fragrancesCapContainerGuidelinesDetailsPercentage = capContainerVerticalBiase
                )
            } else {
                // In the narrow PURA_PLUS set the diffuser cover bottom fraction turns negative
                // (-0.09f) and the bay image top drops from 0.125f to 0.02f.
                FragranceSetupGuidelinesDetails(
                    startGuideLinePercentage = 0.09f,
                    endGuideLinePercentage = 0.09f,
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLine,
                    fragranceBayShadeImageTopGuideLinePercentage = 0.505f,
                    diffuserCoverBottomGuideLinePercentage = -0.09f,
                    diffuserFragranceBayImageTopGuideLinePercentage = 0.02f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = -0.09f,
                    fragrancesContainerGuidelinesDetailsPercentage = containerStartPadding,
                    fragrancesCapContainerGuidelinesDetailsPercentage = capContainerVerticalBiase
                )
            }
        }
        // Same structure as PURA_PLUS, but with 0.085f start and end fractions and a bay image
        // bottom fraction of 0.75f in both width sets.
        ProductModel.PURA_MINI -> {
            val containerStartPadding = getContainerGuidelines(this)
            val capContainerVerticalBiase = getCapContainerGuidelines(this)
            val fragranceSetupHeadingTextTopGuideLine = getFragranceSetupHeadingTextTopGuideLinePercentage()
            if (screenWidth > 700) {
                FragranceSetupGuidelinesDetails(
                    startGuideLinePercentage = 0.085f,
                    endGuideLinePercentage = 0.085f,
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLine,
                    fragranceBayShadeImageTopGuideLinePercentage = 0.55f,
                    diffuserCoverBottomGuideLinePercentage = 0.09f,
                    diffuserFragranceBayImageTopGuideLinePercentage = 0.1f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = 0.75f,
                    fragrancesContainerGuidelinesDetailsPercentage = containerStartPadding,
                    fragrancesCapContainerGuidelinesDetailsPercentage = capContainerVerticalBiase,
                )
            } else {
                FragranceSetupGuidelinesDetails(
                    startGuideLinePercentage = 0.085f,
                    endGuideLinePercentage = 0.085f,
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLine,
                    fragranceBayShadeImageTopGuideLinePercentage = 0.505f,
                    diffuserCoverBottomGuideLinePercentage = -0.09f,
                    diffuserFragranceBayImageTopGuideLinePercentage = 0.05f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = 0.75f,
                    fragrancesContainerGuidelinesDetailsPercentage = containerStartPadding,
                    fragrancesCapContainerGuidelinesDetailsPercentage = capContainerVerticalBiase,
                )
            }
        }
        else -> {
            // This branch passes no start or end guideline fractions, so those fields
            // keep the constructor defaults.
            val containerStartPadding = getContainerGuidelines(this)
            val capContainerVerticalBiase = getCapContainerGuidelines(this)
            val fragranceSetupHeadingTextTopGuideLine =
                getFragranceSetupHeadingTextTopGuideLinePercentage()
            // The wide and narrow sets here differ only in the shade image top, the diffuser cover
            // bottom (0.060f versus -0.060f) and the bay image top fraction.
            if (screenWidth > 700) {
                FragranceSetupGuidelinesDetails(
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLine,
                    fragranceBayShadeImageTopGuideLinePercentage = 0.550f,
                    diffuserCoverBottomGuideLinePercentage = 0.060f,
                    diffuserFragranceBayImageTopGuideLinePercentage = 0.103f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = 0.75f,
                    fragrancesContainerGuidelinesDetailsPercentage = containerStartPadding,
                    fragrancesCapContainerGuidelinesDetailsPercentage = capContainerVerticalBiase
                )
            } else {
                FragranceSetupGuidelinesDetails(
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLine,
                    fragranceBayShadeImageTopGuideLinePercentage = 0.505f,
                    diffuserCoverBottomGuideLinePercentage = -0.060f,
                    diffuserFragranceBayImageTopGuideLinePercentage = 0.02f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = 0.75f,
                    fragrancesContainerGuidelinesDetailsPercentage = containerStartPadding,
                    fragrancesCapContainerGuidelinesDetailsPercentage = capContainerVerticalBiase
                )
            }
        }
    }
}

/**
 * Returns the heading's top guideline fraction from screen width and height. Widths of 700 or more
 * give 0.66f; narrower screens give 0.55f for heights up to 600 and 0.52f above. For example,
 * width 400 and height 640 yields 0.52f.
 */
@Composable
internal fun getFragranceSetupHeadingTextTopGuideLinePercentage(): Float {
    return if (getScreenWidthDp() < 700) {
        when {
            // A height of exactly 600 still counts as short and gets 0.55f.
            getScreenHeightDp() <= 600 -> 0.55f
            getScreenHeightDp() > 600 -> 0.52f
            else -> 0.66f
        }
    } else {
        0.66f
    }
}
