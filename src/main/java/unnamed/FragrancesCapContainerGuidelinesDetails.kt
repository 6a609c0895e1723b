/*
 * Picks three guideline fractions for a ProductLine; PURA_PLUS, PURA_MINI and a shared default
 * branch each have their own values. Only the first fraction changes with screen size, and only
 * when screenHeightDp is under 700. The width then chooses among fixed alternatives, while the
 * second and third fractions stay constant for each line.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
fun ProductLine.getFragrancesCapContainerGuidelinesDetails(): FragrancesCapContainerGuidelines {
    return when (this) {
        ProductLine.PURA_PLUS -> {
            var guidelines = FragrancesCapContainerGuidelines(
                0.34f,
                0.05f,
                0.46f
            )
            // Height 650 with width 400 gives 0.238, and with width 800 gives 0.287; a height of
            // 700 or more keeps 0.34.
            if (screenHeightDp < 700) {
                if (screenWidthDp <= 600) {
                    guidelines = FragrancesCapContainerGuidelines(
                        0.238f,
                        0.05f,
                        0.46f
                    )
                } else if (screenWidthDp > 600) {
                    guidelines = FragrancesCapContainerGuidelines(
                        0.287f,
                        0.05f,
                        0.46f
                    )
                }
            }
            guidelines
        }
        ProductLine.PURA_MINI -> {
            var guidelines = FragrancesCapContainerGuidelines(
                0.345f,
                0.285f,
                0.715f
            )
            // Same scheme as PURA_PLUS: 0.305 up to width 600, 0.32 above it, otherwise 0.345.
            if (screenHeightDp < 700) {
                if (screenWidthDp <= 600) {
                    guidelines = FragrancesCapContainerGuidelines(
                        0.305f,
                        0.285f,
                        0.715f
                    )
                } else if (screenWidthDp > 600) {
                    guidelines = FragrancesCapContainerGuidelines(
                        0.32f,
                        0.285f,
                        0.715f
                    )
                }
            }
            guidelines
        }
        else -> {
            // Every product line not matched above uses these values.
            var guidelines = FragrancesCapContainerGuidelines(
                0.36f,
                0.12f,
                0.53f
            )
            if (screenHeightDp < 700) {
                // This test runs first, so widths 401 to 599 get 0.3; widths up to 400 and exactly
                // 600 fall through to 0.31, and widths above 600 get 0.32.
                if (screenWidthDp > 400 && screenWidthDp < 600) {
                    guidelines = FragrancesCapContainerGuidelines(
                        0.3f,
                        0.12f,
                        0.53f
                    )
                } else if (screenWidthDp <= 600) {
                    guidelines = FragrancesCapContainerGuidelines(
                        0.31f,
                        0.12f,
                        0.53f
                    )
                } else if (screenWidthDp > 600) {
                    guidelines = FragrancesCapContainerGuidelines(
                        0.32f,
                        0.12f,
                        0.53f
                    )
                }
            }
            guidelines
        }
    }
}
