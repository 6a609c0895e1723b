/*
 * Composable row that shows a timer as hours and minutes separated by a colon, with a label under
 * each. The hour and minute strings come from caller-owned MutableState values, and each
 * cross-fades through AnimatedContent when its string changes. When isTimerEmpty(progressState) is
 * true, "<" and ">" frame the row and the minutes always read "01".
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle

/**
 * The text states are only read here, so the caller must write hoursText and minutesText to change
 * what is shown.
 */
internal class TimerProgressLayout(
    private val progressState: TimerProgressState,
    private val style: TextStyle,
    private val hoursText: MutableState<String>,
    private val minutesText: MutableState<String>
) : @Composable ArrangementHelper.() -> Unit {

    @Composable
    override fun invoke(arrangement: ArrangementHelper) {
        drawProgressContent(arrangement)
    }

    @Composable
    private fun drawProgressContent(arrangement: ArrangementHelper) {
        Row(
            modifier = Modifier.padding(AppTheme.dimensions.timerContentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The left marker appears only in the empty state and keeps the plain style, while the
            // right marker is recoloured.
            if (isTimerEmpty(progressState)) Text(
                text = "<",
                style = style
            )
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Because targetState is the hour string itself, the fade runs only when the new
                // text differs from the previous text; equal strings do not animate.
                AnimatedContent(
                    targetState = hoursText.value,
                    transitionSpec = { hoursTransform() },
                    label = "HoursTextAnim",
                ) { text ->
                    Text(text, style = style)
                }
                Text(
                    text = stringResource(R.string.dialog_timer_hrs_label),
                    style = AppTheme.typography.labelStyle
                )
            }
            Text(text = ":", style = style)
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // In the empty state the content shows "01" whatever minutesText holds, yet a
                // change in minutesText still triggers a fade between two "01" texts.
                AnimatedContent(
                    targetState = minutesText.value,
                    transitionSpec = { minutesTransform() },
                    label = "MinutesTextAnim"
                ) { text ->
                    if (isTimerEmpty(progressState)) Text("01", style = style)
                    else Text(text = text, style = style)
                }
                Text(
                    text = stringResource(R.string.dialog_timer_minutes_label),
                    style = AppTheme.typography.labelStyle
                )
            }
            // The right marker copies style and replaces only its colour with Color.b.h().
            if (isTimerEmpty(progressState)) Text(
                text = ">",
                style = style.copy(color = Color.b.h())
            )
        }
    }

    /**
     * Both transforms build the same transition, fadeIn for the incoming text together with
     * fadeOut for the outgoing text.
     */
    companion object {
        private fun AnimatedContentTransitionScope<String>.hoursTransform(): ContentTransform = (fadeIn() togetherWith fadeOut())
        private fun AnimatedContentTransitionScope<String>.minutesTransform(): ContentTransform = (fadeIn() togetherWith fadeOut())
    }
}
