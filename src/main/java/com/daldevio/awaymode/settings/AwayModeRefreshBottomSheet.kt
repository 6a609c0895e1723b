/*
 * Shows a bottom sheet that asks the user to refresh away mode, with a title, an HTML description,
 * a primary refresh button and a secondary close button. Its state comes from the away mode
 * settings view model. While the settings are changing state, the primary button shows a
 * refreshing label and a progress indicator and ignores taps. Otherwise, a tap logs a button event
 * and calls onRefreshClick. When the state reports isRefreshAwayMode, the sheet calls onCloseClick
 * itself.
 */
package com.daldevio.awaymode.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.AwayMode
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.HtmlTextView
import com.daldevio.designsystem.components.ScreensButtonsTemplate
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.ButtonType
import com.daldevio.designsystem.utility.PrimaryButtonDetails

import org.koin.compose.viewmodel.koinViewModel

import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.awaymode.R

@Composable
internal fun AwayModeRefreshBottomSheet(
    onCloseClick: () -> Unit,
    onRefreshClick: () -> Unit
) {
    // Remembered so one event instance lasts across recompositions and serves as both the screen
    // log and the source of button tap events.
    val screenEvent = remember { AwayMode.AwayModeRefreshScreenEvent(AnalyticsAppFlow.AWAY_MODE_V2) }

    AnalyticsScreenLog(screenEvent, AnalyticsLocal.current)

    val viewModel: AwayModeSettingsViewModel = koinViewModel()
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // changes are not observed while the sheet is stopped.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Refresh is possible unless the away mode settings are currently changing state
    val needsRefresh by remember(uiState) {
        // Any state other than AwayModeSettings, such as a loading or error state, yields true.
        // That leaves the refresh label active, so only AwayModeSettings with isChangingState true
        // turns refresh off.
        derivedStateOf {
            (uiState as? AwayModeSettingsUiState.AwayModeSettings)?.let { state ->
                !state.isChangingState
            } ?: true
        }
    }
    val scrollState = rememberScrollState()
    // Computed once so the label shown on the button is the same text reported in the tapped
    // event.
    val refreshText = if (needsRefresh) {
        stringResource(id = R.string.global_refresh)
    } else {
        stringResource(id = R.string.away_mode_refreshing)
    }

    // Keyed on uiState, so it reruns for each new state and dismisses the sheet as soon as a state
    // with isRefreshAwayMode arrives. The explicit cast is needed because a delegated property
    // cannot be smart cast.
    LaunchedEffect(uiState) {
        if (uiState is AwayModeSettingsUiState.AwayModeSettings &&
            (uiState as AwayModeSettingsUiState.AwayModeSettings).isRefreshAwayMode
        ) {
            onCloseClick()
        }
    }

    Column(
        modifier = Modifier
            .padding(top = PuraTheme.globalDimens.padding32)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Taps while needsRefresh is false do nothing, so no second refresh starts while the
        // button shows its progress indicator.
        val globalRefreshClick: () -> Unit = {
            if (needsRefresh) {
                // The event is logged before onRefreshClick runs, so it is recorded even if the
                // callback dismisses the sheet.
                viewModel.logEvent(
                    DefaultButtonTappedEvent(
                        source = screenEvent,
                        buttonText = refreshText
                    )
                )
                onRefreshClick()
            }
        }
        val refreshCD = stringResource(id = R.string.cd_global_refresh_btn)

        Text(
            text = stringResource(id = R.string.away_mode_refresh_sheet_title),
            modifier = Modifier
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                .padding(bottom = PuraTheme.globalDimens.paddingNormal),
            style = PuraTheme.typography.bodyXLarge
        )

        HtmlTextView(
            htmlString = stringResource(id = R.string.away_mode_refresh_sheet_description),
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            textStyle = PuraTheme.typography.body
        )

        // The close button passes onCloseClick straight through without logging an event.
        ScreensButtonsTemplate(
            modifier = Modifier
                .padding(bottom = PuraTheme.globalDimens.paddingSmall)
                .wrapContentHeight(),
            primaryButtonInfo = PrimaryButtonDetails(
                buttonDetails = ButtonDetails(
                    text = refreshText,
                    action = globalRefreshClick,
                    contentDescription = refreshCD
                ),
                showProgressIndicator = !needsRefresh,
                buttonType = ButtonType.FILLED_BUTTON
            ),
            secondaryButtonInfo = ButtonDetails(
                text = stringResource(id = R.string.global_close),
                action = onCloseClick,
                contentDescription = stringResource(id = R.string.cd_global_btn_close)
            )
        )
    }
}

@Preview(showBackground = true)
@Composable
fun AwayModeRefreshBottomSheetPreview() {
    PuraTheme {
        // No-op callbacks; the view model is still obtained through koinViewModel.
        AwayModeRefreshBottomSheet(
            onCloseClick = {},
            onRefreshClick = {}
        )
    }
}
