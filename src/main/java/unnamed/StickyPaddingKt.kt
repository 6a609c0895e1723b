package unnamed

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Aligns the content inside [boxScope] and reports its measured size to
 * [stickyContentPadding] as padding on the side given by the [Alignment] used.
 */
internal fun Modifier.applyStickyPadding(
    boxScope: BoxScope,
    alignment: Alignment,
    stickyContentPadding: DensityPaddingState
): Modifier = this.then(
    with(boxScope) { Modifier.align(alignment) }
        .onGloballyPositioned {
            // Only BiasAlignment is inspected. Other Alignment types, Center and in-between biases
            // leave the padding unchanged. This runs on every global positioning, so the padding
            // follows size changes.
            when (alignment) {
                is BiasAlignment -> {
                    // Order matters here. The centered sides are checked first, so any other
                    // alignment with vertical bias -1 or 1 (including the corners) reports its
                    // height as top or bottom padding.
                    when {
                        // Check for edge alignments centered vertically
                        alignment.horizontalBias == -1f && alignment.verticalBias == 0f -> {
                            // CenterStart
                            stickyContentPadding.updateStart(it.size.width)
                        }

                        alignment.horizontalBias == 1f && alignment.verticalBias == 0f -> {
                            // CenterEnd
                            stickyContentPadding.updateEnd(it.size.width)
                        }

                        // Check for top and bottom edge alignments
                        alignment.verticalBias == -1f -> {
                            // Top
                            stickyContentPadding.updateTop(it.size.height)
                        }

                        alignment.verticalBias == 1f -> {
                            // Bottom
                            stickyContentPadding.updateBottom(it.size.height)
                        }

                        else -> {}
                    }
                }

                else -> {}
            }
        }
)
