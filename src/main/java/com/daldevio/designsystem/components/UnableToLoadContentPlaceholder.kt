/*
 * Draws a centred error message with a try-again button under it; a tap logs an analytics event
 * when a logger is given, then calls onRetry.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * Shown in place of content that failed to load: a message and a try-again button that calls
 * [onRetry]. [logEvent] receives a factory, so the caller supplies the screen event and map while
 * the button adds its own label.
 */
@Composable
fun UnableToLoadContentPlaceholder(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    logEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
) {
    // Read once so the same string is both the button text and the label in the logged event; the
    // onClick lambda captures it.
    val label = stringResource(R.string.common_try_again_btn)
    // The caller's modifier comes first, then fillMaxSize and the centred arrangement, so the
    // message and button sit in the middle of whatever space the caller gives.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(PuraTheme.globalDimens.paddingNormal),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.placeholder_unable_to_load_content),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.bodyLarge
        )
        // Keeps a paddingLarge gap between the message and the button.
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))
        // Logging happens before onRetry, so the tap is recorded even if the retry replaces this
        // placeholder; with no logEvent only onRetry runs.
        OutlinedButton(
            onClick = {
                logEvent?.invoke { screenEvent, map -> DefaultButtonTappedEvent(screenEvent, label, map) }
                onRetry()
            }
        ) {
            ButtonText(label)
        }
    }
}
