/*
 * Supplies three cap guideline fractions per device type through a composable extension getter on
 * DeviceType. Each device keeps fixed outside and inside values. Only the bottom value changes,
 * first by the 700 screen height test and then by display metric bands.
 * getFragranceSetupGuidelinesDetails places this set into its result.
 */
package com.daldevio.designsystem.utility

import androidx.compose.runtime.Composable
import com.daldevio.designsystem.utility.DeviceType.PURA_3
import com.daldevio.designsystem.utility.DeviceType.PURA_MINI
import com.daldevio.designsystem.utility.DeviceType.PURA_PLUS

/**
 * The instances below pass these fields unnamed, in the order bottom, outside, inside.
 */
data class FragrancesCapContainerGuidelinesDetails(
    val capBottomGuideline: Float,
    val capOutsideGuideline: Float,
    val capInsideGuideline: Float
)

val DeviceType.fragrancesCapContainerGuidelinesDetails
    /**
     * The getter carries the composable annotation because it calls the screen helpers, so it can
     * only be read from composable code.
     */
    @Composable
    get() = when (this) {
        PURA_MINI -> {
            // Branches are tried top to bottom, so at height 700 or more the metric is never read;
            // below that, a metric of 600 gives bottom 0.305 while 601 gives 0.32.
            when {
                getScreenHeight() >= 700 -> FragrancesCapContainerGuidelinesDetails(
                    0.345f,
                    0.285f,
                    0.715f
                )

                getScreenDisplayMetrics() <= 600 -> FragrancesCapContainerGuidelinesDetails(
                    0.305f,
                    0.285f,
                    0.715f
                )

                (getScreenDisplayMetrics() > 600) -> FragrancesCapContainerGuidelinesDetails(
                    0.32f,
                    0.285f,
                    0.715f
                )

                else -> FragrancesCapContainerGuidelinesDetails(0.345f, 0.285f, 0.715f)
            }
        }

        PURA_3 -> {
            // The 400 to 600 band is tested first and excludes both ends. A metric of 500 gives
            // 0.28, 400 or 600 fall to the next test and give 0.29, and 650 gives 0.3.
            when {
                getScreenHeight() >= 700 -> FragrancesCapContainerGuidelinesDetails(
                    0.34f,
                    0.135f,
                    0.545f
                )

                ((getScreenDisplayMetrics() > 400) && (getScreenDisplayMetrics() < 600)) -> FragrancesCapContainerGuidelinesDetails(
                    0.28f,
                    0.135f,
                    0.545f
                )

                (getScreenDisplayMetrics() <= 600) -> FragrancesCapContainerGuidelinesDetails(
                    0.29f,
                    0.135f,
                    0.545f
                )

                (getScreenDisplayMetrics() > 600) -> FragrancesCapContainerGuidelinesDetails(
                    0.3f,
                    0.135f,
                    0.545f
                )

                else -> FragrancesCapContainerGuidelinesDetails(0.34f, 0.135f, 0.545f)
            }
        }

        PURA_PLUS -> {
            // PURA_PLUS has the lowest short-screen bottoms: 0.238 up to a metric of 600 and 0.287
            // above it, against 0.34 at height 700 or more.
            when {
                getScreenHeight() >= 700 -> FragrancesCapContainerGuidelinesDetails(
                    0.34f,
                    0.05f,
                    0.46f
                )

                getScreenDisplayMetrics() <= 600 -> FragrancesCapContainerGuidelinesDetails(
                    0.238f,
                    0.05f,
                    0.46f
                )

                (getScreenDisplayMetrics() > 600) -> FragrancesCapContainerGuidelinesDetails(
                    0.287f,
                    0.05f,
                    0.46f
                )

                else -> FragrancesCapContainerGuidelinesDetails(0.34f, 0.05f, 0.46f)
            }
        }

        else -> {
            // Other device types follow the PURA_3 banding one step higher: a metric of 500 gives
            // 0.3, 400 or 600 give 0.31, and above 600 gives 0.32.
            when {
                getScreenHeight() >= 700 -> FragrancesCapContainerGuidelinesDetails(
                    0.36f,
                    0.12f,
                    0.53f
                )

                ((getScreenDisplayMetrics() > 400) && (getScreenDisplayMetrics() < 600)) -> FragrancesCapContainerGuidelinesDetails(
                    0.3f,
                    0.12f,
                    0.53f
                )

                (getScreenDisplayMetrics() <= 600) -> FragrancesCapContainerGuidelinesDetails(
                    0.31f,
                    0.12f,
                    0.53f
                )

                (getScreenDisplayMetrics() > 600) -> FragrancesCapContainerGuidelinesDetails(
                    0.32f,
                    0.12f,
                    0.53f
                )

                else -> FragrancesCapContainerGuidelinesDetails(0.36f, 0.12f, 0.53f)
            }
        }
    }
