/*
 * Holds one composable lambda that renders AppSnackbar for the data it receives.
 */
package unnamed

import androidx.compose.runtime.Composable

object AwayModeComposables {
    val contentLambda =
        @Composable { data: p0g ->
            AppSnackbar(data)
        }
}
