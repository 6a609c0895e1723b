/*
 * Shows an offline placeholder: a black-tinted offline icon above a centred message, laid out from
 * the top and sized and spaced with AppTheme dimensions.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

@Composable
fun OfflinePlaceholder(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, then fill width, scroll and padding; because the padding
    // follows verticalScroll, it scrolls with the content, and the scroll keeps the text reachable
    // when the space is shorter than icon plus text.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(AppTheme.dimensions.placeholderPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The contentDescription is null, so the text below is the only content announced.
        Image(
            painter = painterResource(DrawableIds.ic_offline),
            modifier = Modifier
                .width(AppTheme.dimensions.placeholderIconWidth)
                .padding(bottom = AppTheme.dimensions.placeholderIconSpacing),
            contentDescription = null,
            colorFilter = ColorFilter.tint(colorResource(ColorTokens.pura_black)),
        )
        Text(
            text = stringResource(R.string.placeholder_offline),
            textAlign = TextAlign.Center,
            style = AppTheme.typography.placeholderText,
        )
    }
}
