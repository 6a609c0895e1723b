/*
 * Renders a centred row holding an optional tinted icon followed by centred message text. It is
 * packaged as a composable lambda object so it can be passed as the content of AnimatedVisibility.
 * The scope argument is never read, so the icon and text fixed at construction decide everything
 * that is drawn.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign

class AnimatedVisibilityContent(
    private val icon: Int?,
    private val text: String
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null icon drops the Image entirely, so the text alone is centred in the row.
            if (icon != null) {
                // The icon is tinted solid black regardless of the drawable's own colours, and its
                // end padding spaces it from the text.
                Image(
                    painter = painterResource(icon),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(end = AppTheme.dimensions.iconEndPadding)
                        .wrapContentSize(),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(Color.Black)
                )
            }
            Text(
                text = text,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.messageTextStyle
            )
        }
    }
}
