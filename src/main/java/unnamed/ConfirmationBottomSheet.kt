/*
 * A single filled button logs an analytics tap, when a logger is given, and then runs the action.
 * While isLoading is true, the button shows progress and is disabled.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails

/** A sheet asking to confirm an action (clear or delete a list): title, explanation and the action's button. */
@Composable
fun ConfirmationBottomSheet(
    title: String,
    content: @Composable () -> Unit,
    button: ButtonDetails,
    isLoading: Boolean = false,
    logEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(PuraTheme.globalDimens.paddingLarge)) {
        Text(text = title, style = PuraTheme.typography.headerSmall)
        // The caller's content sits in its own column with vertical padding, which spaces it from
        // the title and the button.
        Column(modifier = Modifier.padding(vertical = PuraTheme.globalDimens.paddingNormal)) { content() }
        // logEvent is handed a builder rather than an event. The caller supplies its screen event
        // and parameters, and the builder wraps them, with the button's text, in a
        // DefaultButtonTappedEvent. The tap is logged before the action runs.
        FilledButton(
            onClick = {
                logEvent?.invoke { screenEvent, params -> DefaultButtonTappedEvent(screenEvent, button.text, params) }
                button.action()
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // With isLoading true the indicator replaces the text, and the disabled button cannot
            // be tapped a second time.
            ButtonTextOrProgressIndicator(isLoading) { ButtonText(button.text) }
        }
    }
}
