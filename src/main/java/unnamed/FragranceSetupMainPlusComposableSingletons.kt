/*
 * Holds one composable lambda, run in an AnimatedVisibilityScope, that draws a full-width
 * SubscriptionBadge for the PURA_PLUS tier with extra-small horizontal padding. Because it lives
 * in an object, every caller reuses the same lambda instance across recompositions.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

object FragranceSetupMainPlusComposableSingletons {
    val fragranceSetupLambda1: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable {
            SubscriptionBadge(
                Modifier
                    .padding(horizontal = dimensionResource(SetupDimens.padding_xsmall))
                    .fillMaxWidth(),
                SubscriptionTier.PURA_PLUS
            )
        }
}
