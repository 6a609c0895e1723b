/*
 * Shows a full-width text line that runs the given action when tapped.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.android.R
import com.daldevio.designsystem.theme.PuraTheme

/** The line above the bottom bar (diffusers tab) that opens the getting-started checklist. */
@Composable
fun GettingStartedPrompt(onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded, full-width area takes taps, not just
    // the glyphs of the text.
    Text(
        text = stringResource(R.string.getting_started_with_pura),
        style = PuraTheme.typography.body,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(PuraTheme.globalDimens.paddingNormal),
    )
}
