/*
 * Holds composable lambdas for the empty diffuser list screen: the primary button's label, the
 * secondary button's bold underlined label, and a preview of the offline variant.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

object EmptyDiffuserListScreenSingletons {
    val primaryButtonContent: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(
            text = stringResource(R.string.diffuser_list_empty_set_up_diffuser_button),
        )
    }

    val secondaryButtonContent: @Composable FilledButtonScope.() -> Unit = {
        UnderlinedButtonTextNew(
            text = stringResource(R.string.diffuser_list_empty_shop_diffusers_button),
            textStyle =
                AppTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Bold,
                ),
        )
    }

    /**
     * The preview passes no-op click handlers, so tapping either button in it does nothing.
     */
    val previewContent: @Composable () -> Unit = {
        EmptyDiffuserListContent(
            isOfflineScreen = true,
            primaryButtonClick = {},
            secondaryLinkClick = {},
        )
    }
}
