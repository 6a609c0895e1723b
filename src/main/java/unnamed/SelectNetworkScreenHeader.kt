/*
 * Shows a title above a body text in a start-aligned column, and cross-fades each line on its own
 * when its string changes. Both lines use the same fade timing and the same large horizontal
 * padding. They differ only in text style and in the vertical padding dimension each one reads. A
 * small-padding spacer separates them.
 */
package unnamed

import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.layout.Arrangement
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign

@Composable
fun SelectNetworkScreenHeader(title: String, text: String, modifier: Modifier = Modifier) {
    // largePadding is the horizontal inset for both texts, while smallPadding only sets the height
    // of the gap between them.
    val smallPadding = dimensionResource(R.dimen.padding_small)
    val largePadding = dimensionResource(R.dimen.padding_large)
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = modifier
    ) {
        // When title changes, the old text fades out over 200 ms and the new one waits 200 ms
        // before fading in over 300 ms. The old text is gone just as the new one starts to appear,
        // and the switch ends at 500 ms.
        AnimatedContent(
            targetState = title,
            transitionSpec = {
                fadeIn(tween(300, 200, LinearEasing)) togetherWith
                        fadeOut(tween(200, easing = LinearEasing))
            },
            label = "animatedTextContent"
        ) { animatedSubtitle ->
            Text(
                text = animatedSubtitle,
                style = PuraTheme.typography.headerMedium,
                textAlign = TextAlign.Start,
                modifier = Modifier.padding(
                    horizontal = largePadding,
                    vertical = dimensionResource(R.dimen.default_vertical_padding_header_small)
                )
            )
        }

        Spacer(Modifier.height(smallPadding))

        // This uses the same timing as the title but runs on its own, so changing only text
        // animates only this line.
        AnimatedContent(
            targetState = text,
            transitionSpec = {
                fadeIn(tween(300, 200, LinearEasing)) togetherWith
                        fadeOut(tween(200, easing = LinearEasing))
            },
            label = "animatedTextContent"
        ) { animatedSubtitle ->
            Text(
                text = animatedSubtitle,
                style = PuraTheme.typography.body,
                textAlign = TextAlign.Start,
                modifier = Modifier.padding(
                    horizontal = largePadding,
                    vertical = dimensionResource(R.dimen.default_vertical_padding_body)
                )
            )
        }
    }
}
