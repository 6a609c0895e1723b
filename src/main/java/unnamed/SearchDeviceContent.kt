/*
 * Compose content shown while searching for a diffuser. It stacks a centered header and body text,
 * then a progress spinner centered in the remaining height below them. SearchDeviceContent builds
 * the column layout and hands the spinner to SelectDeviceProgressSpinner, which draws a small
 * CircularProgressIndicator in the theme's button color. Strings and dimensions come from the base
 * module's resources and PuraTheme.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

@Composable
fun SearchDeviceContent() {
    // padding_small only sets the Spacer height between header and body; padding_large is the
    // horizontal padding for both texts and the spinner area.
    val padding = dimensionResource(R.dimen.padding_small)
    val horizontalPadding = dimensionResource(R.dimen.padding_large)

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Each text gets its own vertical padding resource, so header and body spacing can be
        // tuned separately.
        Text(
            text = stringResource(R.string.search_diffuser_header),
            modifier = Modifier.padding(
                horizontal = horizontalPadding,
                vertical = dimensionResource(R.dimen.default_vertical_padding_header_small)
            ),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.headerMedium
        )

        Spacer(Modifier.height(padding))

        Text(
            text = stringResource(R.string.search_diffuser_body),
            modifier = Modifier.padding(
                horizontal = horizontalPadding,
                vertical = dimensionResource(R.dimen.default_vertical_padding_body)
            ),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.bodyLarge
        )

        // weight(1f) makes this inner column fill the height the outer column has left after the
        // texts, and Arrangement.Center keeps the spinner in the middle of that space.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontalPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SelectDeviceProgressSpinner()
        }
    }
}

@Composable
fun SelectDeviceProgressSpinner(
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes before the fixed size, so a size set by the caller takes
    // precedence over progress_bar_size_xxsmall.
    CircularProgressIndicator(
        modifier = modifier
            .size(dimensionResource(R.dimen.progress_bar_size_xxsmall)),
        color = PuraTheme.colors.button,
        strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium)
    )
}
