/*
 * Chooses the guideline fractions for the fragrance setup screen from the device type and the
 * screen height. The public function first picks one of three device branches: PURA_PLUS,
 * PURA_MINI, or any other type. It then picks one of two fixed value sets by the 700 height
 * threshold. The heading fraction comes from a private helper, and the container and cap guideline
 * sets come from DeviceType extension getters. Those helpers read getScreenHeight and
 * getScreenDisplayMetrics again on their own, and the composable annotations mean every call here
 * must come from composable code.
 */
@file:JvmName("FragranceSetupGuidelinesDetailsKt")

package com.daldevio.designsystem.utility

import androidx.compose.runtime.Composable

/**
 * For example, PURA_MINI at height 650 with a display metric of 500 yields start and end .085,
 * heading .55, bay shade .505, cover bottom -.09, bay image top .05 and bottom .75, and a cap set
 * of 0.305, 0.285, 0.715.
 */
@Composable
fun getFragranceSetupGuidelinesDetails(type: DeviceType): FragranceSetupGuidelinesDetails {
    // Read once so every branch compares the same height. Heights of 700 and above count as
    // tall here.
    val screenHeight = getScreenHeight()
    return when (type) {
        // Only this branch gives .09 side insets and a negative bay image bottom fraction, -.09,
        // in both height sets.
        DeviceType.PURA_PLUS -> {
            // Both nested sets are read from DeviceType extension getters that run their own
            // screen checks rather than using screenHeight from above.
            val fragrancesContainerGuidelinesDetails = type.fragrancesContainerGuidelinesDetails
            val fragrancesCapContainerGuidelinesDetails = type.fragrancesCapContainerGuidelinesDetails
            val fragranceSetupHeadingTextTopGuideLinePercentage = getFragranceSetupHeadingTextTopGuideLinePercentage()
            // At exactly 700 this takes the taller set, matching the heading fraction's own check,
            // which uses >= 700 and returns .66f.
            if (screenHeight >= 700) {
                FragranceSetupGuidelinesDetails(
                    startGuideLinePercentage = .09f,
                    endGuideLinePercentage = .09f,
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLinePercentage,
                    fragranceBayShadeImageTopGuideLinePercentage = .47f,
                    diffuserCoverBottomGuideLinePercentage = .1f,
                    diffuserFragranceBayImageTopGuideLinePercentage = .125f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = -.09f,
                    fragrancesContainerGuidelinesDetailsPercentage = fragrancesContainerGuidelinesDetails,
                    fragrancesCapContainerGuidelinesDetailsPercentage = fragrancesCapContainerGuidelinesDetails
                )
            } else {
                // Below 700 the bay shade moves down from .47 to .505, the cover bottom turns
                // negative at -.09 and the bay image top drops from .125 to .02, while the helper
                // gives a heading of .55 or .52.
                FragranceSetupGuidelinesDetails(
                    startGuideLinePercentage = .09f,
                    endGuideLinePercentage = .09f,
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLinePercentage,
                    fragranceBayShadeImageTopGuideLinePercentage = .505f,
                    diffuserCoverBottomGuideLinePercentage = -.09f,
                    diffuserFragranceBayImageTopGuideLinePercentage = .02f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = -.09f,
                    fragrancesContainerGuidelinesDetailsPercentage = fragrancesContainerGuidelinesDetails,
                    fragrancesCapContainerGuidelinesDetailsPercentage = fragrancesCapContainerGuidelinesDetails
                )
            }
        }

        // PURA_MINI uses .085 side insets and keeps the bay image bottom at .75 in both height
        // sets.
        DeviceType.PURA_MINI -> {
            val fragrancesContainerGuidelinesDetails = type.fragrancesContainerGuidelinesDetails
            val fragrancesCapContainerGuidelinesDetails = type.fragrancesCapContainerGuidelinesDetails
            val fragranceSetupHeadingTextTopGuideLinePercentage = getFragranceSetupHeadingTextTopGuideLinePercentage()
            // This uses the same threshold as the PURA_PLUS branch; tall screens get bay shade .55
            // and cover bottom .09.
            if (screenHeight >= 700) {
                FragranceSetupGuidelinesDetails(
                    startGuideLinePercentage = .085f,
                    endGuideLinePercentage = .085f,
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLinePercentage,
                    fragranceBayShadeImageTopGuideLinePercentage = .55f,
                    diffuserCoverBottomGuideLinePercentage = .09f,
                    diffuserFragranceBayImageTopGuideLinePercentage = .1f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = .75f,
                    fragrancesContainerGuidelinesDetailsPercentage = fragrancesContainerGuidelinesDetails,
                    fragrancesCapContainerGuidelinesDetailsPercentage = fragrancesCapContainerGuidelinesDetails
                )
            } else {
                // Short screens shift the bay shade to .505, flip the cover bottom to -.09 and
                // lower the bay image top from .1 to .05.
                FragranceSetupGuidelinesDetails(
                    startGuideLinePercentage = .085f,
                    endGuideLinePercentage = .085f,
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLinePercentage,
                    fragranceBayShadeImageTopGuideLinePercentage = .505f,
                    diffuserCoverBottomGuideLinePercentage = -.09f,
                    diffuserFragranceBayImageTopGuideLinePercentage = .05f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = .75f,
                    fragrancesContainerGuidelinesDetailsPercentage = fragrancesContainerGuidelinesDetails,
                    fragrancesCapContainerGuidelinesDetailsPercentage = fragrancesCapContainerGuidelinesDetails
                )
            }
        }

        else -> {
            // Any other device type, such as PURA_3, lands here with zero side insets, matching
            // the data class defaults.
            val fragrancesContainerGuidelinesDetails = type.fragrancesContainerGuidelinesDetails
            val fragrancesCapContainerGuidelinesDetails = type.fragrancesCapContainerGuidelinesDetails
            val fragranceSetupHeadingTextTopGuideLinePercentage = getFragranceSetupHeadingTextTopGuideLinePercentage()
            // Tall screens here use cover bottom .06 and bay image top .103.
            if (screenHeight >= 700) {
                FragranceSetupGuidelinesDetails(
                    startGuideLinePercentage = .0f,
                    endGuideLinePercentage = .0f,
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLinePercentage,
                    fragranceBayShadeImageTopGuideLinePercentage = .55f,
                    diffuserCoverBottomGuideLinePercentage = .06f,
                    diffuserFragranceBayImageTopGuideLinePercentage = .103f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = .75f,
                    fragrancesContainerGuidelinesDetailsPercentage = fragrancesContainerGuidelinesDetails,
                    fragrancesCapContainerGuidelinesDetailsPercentage = fragrancesCapContainerGuidelinesDetails
                )
            } else {
                // Short screens use cover bottom -.06, the only set with that value, and bay image
                // top .02.
                FragranceSetupGuidelinesDetails(
                    startGuideLinePercentage = .0f,
                    endGuideLinePercentage = .0f,
                    fragranceSetupHeadingTextTopGuideLinePercentage = fragranceSetupHeadingTextTopGuideLinePercentage,
                    fragranceBayShadeImageTopGuideLinePercentage = .505f,
                    diffuserCoverBottomGuideLinePercentage = -.06f,
                    diffuserFragranceBayImageTopGuideLinePercentage = .02f,
                    diffuserFragranceBayImageBottomGuideLinePercentage = .75f,
                    fragrancesContainerGuidelinesDetailsPercentage = fragrancesContainerGuidelinesDetails,
                    fragrancesCapContainerGuidelinesDetailsPercentage = fragrancesCapContainerGuidelinesDetails
                )
            }
        }
    }
}

/**
 * Returns .66 for heights of 700 and above; below that the display metric decides, so a metric of
 * 600 gives .55 and 601 gives .52.
 */
@Composable
private fun getFragranceSetupHeadingTextTopGuideLinePercentage() =
    if (getScreenHeight() >= 700) {
        .66f
    } else {
        // The metric is not stored, so each test here calls getScreenDisplayMetrics separately.
        if (getScreenDisplayMetrics() <= 600) {
            .55f
        } else if (getScreenDisplayMetrics() > 600) {
            .52f
        } else {
            .66f
        }
    }
