/*
 * Renders the content of the auth screens' info sheets for the two InfoBottomSheetType cases. An
 * InfoSheet supplies its own title, body, buttons and analytics type. A ContactSupportSheet takes
 * only its close callback and gets fixed contact-support text, a single close button and the
 * UNKNOWN analytics type. Both cases go through InfoSheetContent, which logs a
 * DefaultButtonTappedEvent with the button's label before running that button's action.
 */
package com.daldevio.auth.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.AnalyticsInfoSheetType
import com.daldevio.base.analytics.ScreenEvents.InfoSheetScreen
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.base.R

/**
 * The content of the auth screens' info sheets: a title, a body and one or two buttons; button taps
 * are logged against the sheet as an info sheet screen.
 */
@Composable
fun InfoSheetsComponent(bottomSheetType: InfoBottomSheetType, logEvent: (AnalyticsEvent) -> Unit) {
    when (bottomSheetType) {
        is InfoBottomSheetType.InfoSheet -> InfoSheetContent(
            title = bottomSheetType.title,
            body = bottomSheetType.body,
            primaryButton = bottomSheetType.primaryButtonDetails,
            secondaryButton = bottomSheetType.secondaryButtonDetails,
            sheetType = bottomSheetType.analyticsSheetType,
            logEvent = logEvent
        )
        is InfoBottomSheetType.ContactSupportSheet -> InfoSheetContent(
            title = stringResource(R.string.global_contact_support),
            body = stringResource(R.string.global_need_help_contact_us),
            primaryButton = ButtonDetails(stringResource(R.string.global_close), bottomSheetType.onCloseClick),
            secondaryButton = null,
            sheetType = AnalyticsInfoSheetType.UNKNOWN,
            logEvent = logEvent
        )
    }
}

@Composable
private fun InfoSheetContent(
    title: String,
    body: String,
    primaryButton: ButtonDetails,
    secondaryButton: ButtonDetails?,
    sheetType: AnalyticsInfoSheetType,
    logEvent: (AnalyticsEvent) -> Unit
) {
    // The flow is fixed to AUTH_FLOW_V2, so every tap on these sheets is attributed to the auth
    // flow.
    val screen = InfoSheetScreen(sheetType, AnalyticsAppFlow.AUTH_FLOW_V2)
    Column(modifier = Modifier.padding(PuraTheme.globalDimens.paddingLarge)) {
        Text(text = title, style = PuraTheme.typography.headerSmall)
        Text(
            text = body,
            style = PuraTheme.typography.body,
            modifier = Modifier.padding(vertical = PuraTheme.globalDimens.paddingNormal)
        )
        // Logging comes before the action, so the tap is recorded ahead of whatever the action
        // does.
        FilledButton(
            onClick = {
                logEvent(DefaultButtonTappedEvent(screen, primaryButton.text))
                primaryButton.action()
            },
            modifier = Modifier.fillMaxWidth().semantics {
                // When no content description is given, this block sets nothing and the button
                // keeps its default semantics.
                primaryButton.contentDescription?.let { contentDescription = it }
            },
            enabled = primaryButton.isEnabled
        ) { ButtonText(primaryButton.text) }
        // The second button is drawn only when it is non-null, as a text button below the filled
        // one, and its taps are logged the same way as the primary button's.
        secondaryButton?.let { button ->
            TextButton(
                onClick = {
                    logEvent(DefaultButtonTappedEvent(screen, button.text))
                    button.action()
                },
                modifier = Modifier.fillMaxWidth().semantics {
                    button.contentDescription?.let { contentDescription = it }
                },
                enabled = button.isEnabled
            ) { ButtonText(button.text) }
        }
    }
}
