package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.autodetect.LocalAnalyticsFlow
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.ScreenEvents.AutoPair
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme

/**
 * Asks to stand the diffuser upright before pairing; continue logs the tap and starts the pairing
 * flow.
 */
@Composable
fun DiffuserUprightSheet(
    onPairingFlowStarted: () -> Unit,
    diffuserModel: DiffuserModel,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    val analyticsFlow = LocalAnalyticsFlow.current
    val screenEvent = remember(diffuserModel, analyticsFlow) {
        AutoPair.DiffuserUprightScreenEvent(DiffuserAnalyticsMapper.map(diffuserModel), analyticsFlow)
    }
    Column(modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding32)) {
        Column(modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge)) {
            Text(text = stringResource(R.string.device_upright_main_header), style = PuraTheme.typography.bodyXLarge)
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            Text(text = stringResource(R.string.device_upright_main_description), style = PuraTheme.typography.body)
        }
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
        FilledButton(
            onClick = {
                logEvent(ContinueTapped(screenEvent))
                onPairingFlowStarted()
            },
            content = { ButtonText(stringResource(R.string.global_continue)) }
        )
    }
}
