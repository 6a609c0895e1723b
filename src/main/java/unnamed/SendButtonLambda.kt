/*
 * Renders the referrals screen's own send string, from this module's resources, as plain button
 * text.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Content of the send FilledButton.
 */
internal object SendButtonLambda {
    @Composable
    fun renderSendButton(scope: FilledButtonScope) {
        ButtonText(
            text = stringResource(R.string.fragment_refer_friend_referrals_send),
        )
    }
}
