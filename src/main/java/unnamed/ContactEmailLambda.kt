/*
 * Places one email chip with a fixed sample address in the top-start corner of a box inset by the
 * theme spacing.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Padded box holding a sample email chip.
 */
internal object ContactEmailLambda {

    /**
     * Target of the chip's action callback; it does nothing, so tapping the chip has no effect.
     */
    private fun noOp() {}

    @Composable
    fun renderContactEmail() {
        Box(
            modifier = Modifier.padding(AppTheme.dimens.spacing),
            contentAlignment = Alignment.TopStart
        ) {
            textChip(
                email = "test@referrals.example",
                actionCallback = { noOp() },
            )
        }
    }
}
