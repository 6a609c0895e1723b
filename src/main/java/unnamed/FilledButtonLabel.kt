/*
 * Builds button content that shows the string resource labelRes as the button text through
 * ButtonText.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class FilledButtonLabel(
    private val labelRes: Int
) : @Composable FilledButtonScope.() -> Unit {
    @Composable
    override fun invoke(s: FilledButtonScope) {
        ButtonText(
            text = stringResource(
                id = labelRes
            )
        )
    }
}
