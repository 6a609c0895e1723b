/*
 * Renders a full-width, horizontally centred column for when a fragrance can no longer be smelled.
 * Composing it logs an analytics screen event tied to the current lifecycle owner. It then shows a
 * single action button whose click goes straight to the caller's callback.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import com.daldevio.base.analytics.FragranceRuntimeVariant
import com.daldevio.base.analytics.NoFragranceSmellAcknowledgementScreenEvent

@Composable
fun NoLongerSmellFragranceBottomSheet(
    onReplaceFragranceClicked: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The logged event is always tagged with the scent-specific runtime variant.
        AnalyticsScreenLog(
            event = NoFragranceSmellAcknowledgementScreenEvent(
                fragranceRuntimeVariant = FragranceRuntimeVariant.SCENT_SPECIFIC
            ),
            lifecycleOwner = LocalLifecycleOwner.current
        )

        // The button type is fixed to HOME whatever the caller passes.
        FragranceActionButton(
            onClick = onReplaceFragranceClicked,
            type = DiffuserType2.HOME
        )
    }
}
