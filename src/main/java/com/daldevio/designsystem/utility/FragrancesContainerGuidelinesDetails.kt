/*
 * Chooses six guideline values for placing the fragrance vial and wick, first by device type and
 * then by screen size. Each device branch checks screen height first, and falls back to
 * display-metric bands only when the height is below 700. The branches of each inner when are
 * tested top to bottom, and the first match wins. Because the getter is @Composable, it can only
 * be read during composition.
 */
package com.daldevio.designsystem.utility

import androidx.compose.runtime.Composable
import com.daldevio.designsystem.utility.DeviceType.PURA_3
import com.daldevio.designsystem.utility.DeviceType.PURA_MINI
import com.daldevio.designsystem.utility.DeviceType.PURA_PLUS

/**
 * The fields come in three pairs: vial top and bottom, vial outside and inside, and wick outside
 * and inside. The values are plain Float ratios and may be negative.
 */
data class FragrancesContainerGuidelinesDetails(
    val vialTopGuideline: Float,
    val vialBottomGuideline: Float,
    val vialOutsideGuideline: Float,
    val vialInsideGuideline: Float,
    val wickOutsideGuideline: Float,
    val wickInsideGuideline: Float,
)

val DeviceType.fragrancesContainerGuidelinesDetails
    @Composable
    get() = when (this) {
        PURA_MINI -> {
            when {
                getScreenHeight() >= 700 -> FragrancesContainerGuidelinesDetails(0.367f, 0.585f, 0.285f, 0.715f, 0.79f, 0.21f)
                // With a height below 700, a metric of 500 matches this branch and gives 0.33 and
                // 0.59 for the vial top and bottom.
                getScreenDisplayMetrics() <= 600 -> FragrancesContainerGuidelinesDetails(0.33f, 0.59f, 0.27f, 0.735f, 0.79f, 0.21f)
                (getScreenDisplayMetrics() > 600) -> FragrancesContainerGuidelinesDetails(0.342f, 0.56f, 0.285f, 0.715f, 0.79f, 0.21f)
                else -> FragrancesContainerGuidelinesDetails(0.367f, 0.585f, 0.285f, 0.715f, 0.79f, 0.21f)
            }
        }

        PURA_3 -> {
            when {
                // The 400–600 band is checked before the <=600 case. The later case therefore
                // applies only to metrics of 400 or less, or exactly 600. For example, a height of
                // 680 with a metric of 480 gives a vial outside of -0.01.
                getScreenHeight() >= 700 -> FragrancesContainerGuidelinesDetails(0.355f, 0.575f, 0.135f, 0.545f, 0.615f, 0.065f)
                ((getScreenDisplayMetrics() > 400) && (getScreenDisplayMetrics() < 600)) -> FragrancesContainerGuidelinesDetails(
                    0.31f,
                    0.56f,
                    -0.01f,
                    0.7f,
                    0.615f,
                    0.065f
                )

                (getScreenDisplayMetrics() <= 600) -> FragrancesContainerGuidelinesDetails(0.31f, 0.525f, 0.135f, 0.545f, 0.615f, 0.065f)
                (getScreenDisplayMetrics() > 600) -> FragrancesContainerGuidelinesDetails(0.32f, 0.535f, 0.135f, 0.545f, 0.615f, 0.065f)
                else -> FragrancesContainerGuidelinesDetails(0.355f, 0.575f, 0.135f, 0.545f, 0.615f, 0.065f)
            }
        }

        PURA_PLUS -> {
            when {
                // On this device the wick pair stays at 0.54 and -0.03 in every branch, and only
                // the vial values change with screen size.
                getScreenHeight() >= 700 -> FragrancesContainerGuidelinesDetails(0.367f, 0.58f, 0.00f, 0.51f, 0.54f, -0.03f)
                getScreenDisplayMetrics() <= 600 -> FragrancesContainerGuidelinesDetails(0.268f, 0.508f, -0.03f, 0.54f, 0.54f, -0.03f)
                (getScreenDisplayMetrics() > 600) -> FragrancesContainerGuidelinesDetails(0.31f, 0.53f, 0.00f, 0.51f, 0.54f, -0.03f)
                else -> FragrancesContainerGuidelinesDetails(0.367f, 0.58f, 0.00f, 0.51f, 0.54f, -0.03f)
            }
        }

        else -> {
            // This branch covers every other device type and uses the same banded order as PURA_3.
            when {
                getScreenHeight() >= 700 -> FragrancesContainerGuidelinesDetails(0.38f, 0.595f, 0.12f, 0.53f, 0.6f, 0.05f)
                ((getScreenDisplayMetrics() > 400) && (getScreenDisplayMetrics() < 600)) -> FragrancesContainerGuidelinesDetails(
                    0.33f,
                    0.58f,
                    -0.03f,
                    0.68f,
                    0.6f,
                    0.05f
                )

                (getScreenDisplayMetrics() <= 600) -> FragrancesContainerGuidelinesDetails(0.33f, 0.545f, 0.12f, 0.53f, 0.6f, 0.05f)
                (getScreenDisplayMetrics() > 600) -> FragrancesContainerGuidelinesDetails(0.34f, 0.555f, 0.12f, 0.53f, 0.6f, 0.05f)
                else -> FragrancesContainerGuidelinesDetails(0.38f, 0.595f, 0.12f, 0.53f, 0.6f, 0.05f)
            }
        }
    }
