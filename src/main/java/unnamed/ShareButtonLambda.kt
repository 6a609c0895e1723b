/*
 * Renders the referrals share string with UnderlinedButtonText, so its label is underlined, unlike
 * the plain ButtonText of the other button contents.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Content of the share TextButton.
 */
internal object ShareButtonLambda {
    @Composable
    fun renderShareButton(scope: FilledButtonScope) {
        UnderlinedButtonText(
            text = stringResource(R.string.fragment_refer_friend_referrals_share),
        )
    }
}
