/*
 * Shares one composable lambda that runs with an AnimatedVisibilityScope2 receiver and draws the
 * PURA_MINI logo at full width.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object FragranceSetupComposables {
    val visibilityLambda: @Composable AnimatedVisibilityScope2.() -> Unit =
        {
            LogoImage(
                modifier = Modifier.fillMaxWidth(),
                variant = LogoVariant.PURA_MINI,
            )
        }
}
