/*
 * Shows a full-screen waiting state: a top bar with only a close button, then a spinner and a
 * message centred in the space below. It holds no state and does no work of its own. Whoever shows
 * it decides when to replace it, and the close callback is the user's only way out.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * Shown by the car setup steps while the link to the diffuser is being re-established; the close
 * button leaves it the way the step's own close button does.
 */
@Composable
fun ReconnectingToDiffuserScreen(onCloseClicked: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TopNavigationBar(onCloseClick = onCloseClicked)
        // This spacer and the one at the bottom have equal weight and split the leftover height,
        // which keeps the spinner and text vertically centred below the top bar.
        Spacer(modifier = Modifier.weight(1f))
        CircularProgressIndicator(
            modifier = Modifier.size(dimensionResource(R.dimen.progress_bar_size_40)),
            color = PuraTheme.colors.textPrimary,
            strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium),
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
        // Side padding keeps the centred message away from the screen edges when it wraps.
        Text(
            text = stringResource(R.string.reconnecting_to_diffuser_info_bar_description),
            style = PuraTheme.typography.body,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge)
        )
        Spacer(modifier = Modifier.weight(1f))
    }
}
