/*
 * Keeps composable lambdas as fields of a single object, so each lambda is created once and the
 * same instance is reused wherever it is passed. Four button-content lambdas draw localized labels
 * inside a FilledButtonScope: try again and continue as ButtonText, learn more and the
 * missing-network prompt as underlined text. Three preview lambdas show a loading list and two
 * sample WifiNetworkListItem rows whose onSelected does nothing.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.R

internal object SelectNetworkComposables {
    val tryAgainButtonLambda: @Composable FilledButtonScope.() -> Unit =
        { ButtonText(stringResource(R.string.global_try_again)) }
    val learnMoreButtonLambda: @Composable FilledButtonScope.() -> Unit =
        {
            UnderlinedButtonTextNew(
                stringResource(R.string.global_learn_more_camelcase),
            )
        }
    val dontSeeNetworkButtonLambda: @Composable FilledButtonScope.() -> Unit =
        {
            UnderlinedButtonTextNew(
                stringResource(R.string.select_wifi_network_i_dont_see_my_network),
            )
        }

    val continueButtonLambda: @Composable FilledButtonScope.() -> Unit =
        { ButtonText(stringResource(R.string.global_continue)) }

    val previewScreenLambda: @Composable () -> Unit =
        {
            LoadingWifiNetworksContent()
        }

    val testNetworkPreviewLambda: @Composable () -> Unit =
        {
            WifiNetworkListItem(
                WifiAccessPoint(
                    "Test network",
                    "test",
                    true,
                    0,
                ),
                onSelected = {},
            )
        }

    /**
     * Same name as the previous sample but with a null second argument, false in place of true and
     * 61 in place of 0.
     */
    val disabledNetworkPreviewLambda: @Composable () -> Unit =
        {
            WifiNetworkListItem(
                WifiAccessPoint(
                    "Test network",
                    null,
                    false,
                    61,
                ),
                onSelected = {},
            )
        }
}
