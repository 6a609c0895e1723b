/*
 * Shows the cancellation-reasons question of the unsubscribe flow and turns the user's answer into
 * either a navigation step or an unsubscribe call. The screen reads two state holders.
 * UnsubscribeAllReasonsViewModel supplies the question, reasons, loading flag, error and the next
 * step in sheet. UnsubscribeOrderViewModel runs the unsubscribe and reports its operationState. A
 * chosen reason goes to onCancellationReasonSelected; a NoNavigation sheet starts the unsubscribe,
 * other sheets navigate at once, and a Completed operation navigates to the Unsubscribe step. An
 * error from either holder opens one dialog whose dismissal clears only the side in error.
 */
package com.daldevio.subscriptions.unsubscribe.unsubscribeallreasons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AppEvents.UnsubscribeModalScreen
import com.daldevio.base.analytics.AppEvents.UnsubscribeOutcome
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsUnsubscribeSheetViewedEvent
import com.daldevio.datasources.entity.subscriptions.CancellationReasonDataModel
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.FadeAnimatedVisibility
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import com.daldevio.subscriptions.unsubscribe.OperationState

import com.daldevio.subscriptions.R
import unnamed.DualButtons
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalytics
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow
import unnamed.ReasonRadioButton
import unnamed.UnsubscribeAllReasonsUiState

@Composable
fun UnsubscribeAllReasonsScreen(
    onNextFlowStep: (navigationState: UnsubscribeAllReasonsFlowStep) -> Unit,
    onBackClick: () -> Unit,
    onCancelClick: () -> Unit,
    unsubscribeViewModel: UnsubscribeOrderViewModel,
    viewModel: UnsubscribeAllReasonsViewModel,
) {

    // The flow comes from the composition local and is converted into the analytics flow that the
    // viewed event, the unsubscribe call and the SAVED outcome log all carry.
    val subscriptionsFlow = LocalSubscriptionsFlow.current
    val analyticsFlow = subscriptionsFlow.asAnalyticsFlow()

    // Remembered so the same viewed-event instance goes to AnalyticsScreenLog and is reused as the
    // screen event for button taps on every recomposition; it is accepted where a
    // DefaultScreenViewedEvent is expected.
    val event = remember {
        SubscriptionsUnsubscribeSheetViewedEvent(
            modalScreen = UnsubscribeModalScreen.DISPOSITIONS,
            flow = analyticsFlow
        )
    }

    // LocalAnalytics is LocalLifecycleOwner under an import alias, so the screen log is tied to
    // the current lifecycle owner.
    AnalyticsScreenLog(
        screenEvent = event,
        lifecycleOwner = LocalAnalytics.current
    )
    // Both states are collected with lifecycle awareness, so collection pauses while the lifecycle
    // is below started and the values here are the latest ones seen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val unsubscribeUiState by unsubscribeViewModel.viewModelState.collectAsStateWithLifecycle()

    // Keyed on sheet, so this runs once per new step value. A NoNavigation step triggers the
    // unsubscribe call and does not navigate here; navigation waits for the operation to complete
    // in the effect below.
    LaunchedEffect(key1 = uiState.sheet) {
        // A null sheet means no pending step, so the effect does nothing.
        uiState.sheet?.let {
            when (it) {
                is UnsubscribeAllReasonsFlowStep.NoNavigation -> {
                    // Both reasons come from the NoNavigation step itself. tryDiveAndSave is false
                    // because the user has just answered the reasons question.
                    unsubscribeViewModel.unsubscribe(
                        tryDiveAndSave = false,
                        modalScreen = UnsubscribeModalScreen.DISPOSITIONS,
                        flow = analyticsFlow,
                        primaryReason = it.primaryCancellationReason,
                        secondaryReason = it.secondaryCancellationReason
                    )
                }

                else -> {
                    // Any other step is handed to the caller first and the reasons state is reset
                    // afterwards, so the step is not left pending in the ViewModel.
                    onNextFlowStep(it)
                    viewModel.resetUiState()
                }
            }
        }
    }
    // Navigates to Unsubscribe only on Completed. Both ViewModels are reset afterwards, so a later visit
    // does not start from a finished operation or an old step.
    LaunchedEffect(unsubscribeUiState.operationState) {
        // Every other operation state, failure included, is ignored here; failures reach the user
        // through the error dialog further down.
        when (unsubscribeUiState.operationState) {
            is OperationState.Completed -> {
                onNextFlowStep(UnsubscribeAllReasonsFlowStep.Unsubscribe)
                unsubscribeViewModel.resetOperationState()
                viewModel.resetUiState()
            }

            else -> {
                // No-op
            }
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopNavigationBar(onBackClick = onBackClick)
        },
        containerColor = PuraTheme.colors.background,
        content = { contentPadding ->
            // Loading content using FadeAnimatedVisibility
            FadeAnimatedVisibility(
                modifier = Modifier.fillMaxSize(),
                visible = uiState.isLoading || unsubscribeUiState.operationIdle
            ) {
                // The spinner shows while reasons load or while operationIdle is true; the main
                // content below uses the exact negation of this condition, so apart from the fade
                // only one of the two is visible.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }

            // Main content using FadeAnimatedVisibility
            FadeAnimatedVisibility(
                modifier = Modifier.fillMaxSize(),
                visible = !uiState.isLoading && !unsubscribeUiState.operationIdle
            ) {
                // Next hands the selected reason to the ViewModel, which decides the next sheet.
                // Cancel first logs a SAVED outcome for the dispositions screen, then leaves
                // through the caller's callback. logEvent builds the button event from the
                // remembered screen event with null extra arguments.
                UnsubscribeAllReasonsContent(
                    uiState = uiState,
                    onNextClick = viewModel::onCancellationReasonSelected,
                    onCancelClick = {
                        unsubscribeViewModel.logUnsubscribeEvent(
                            modalScreen = UnsubscribeModalScreen.DISPOSITIONS,
                            outcome = UnsubscribeOutcome.SAVED,
                            flow = analyticsFlow
                        )
                        onCancelClick()
                    },
                    logEvent = { analyticsEventGenerator ->
                        viewModel.logEvent(
                            analyticsEventGenerator(event, null)
                        )
                    },
                    modifier = Modifier.padding(contentPadding)
                )
            }
        },
    )

    // Recomputed only when the reasons error or the operation state changes; one dialog covers
    // both a reasons error and a failed unsubscribe.
    val errorShown = remember(uiState.error, unsubscribeUiState.operationState) {
        uiState.error != null || unsubscribeUiState.operationFailed
    }

    // Show error dialog if there is an error
    if (errorShown) {
        // The same handler serves the OK button and an outside dismissal. Each ViewModel is reset
        // only when it is the one in error, so clearing one side leaves the other's state
        // untouched.
        val onDismiss = {
            // Reset error in both ViewModels
            if (uiState.error != null) {
                viewModel.resetUiState()
            }
            if (unsubscribeUiState.operationFailed) {
                unsubscribeViewModel.resetOperationState()
            }
        }

        // The dialog has a single OK button; when both errors are set, one dismissal resets both
        // ViewModels.
        PuraDialog(
            title = stringResource(R.string.unsubscribe_reasons_error_title),
            body = stringResource(R.string.unsubscribe_reasons_error_message),
            primaryButtonDetails = ButtonDetails(
                text = stringResource(id = R.string.global_okay),
                action = onDismiss
            ),
            secondaryButtonDetails = null,
            onDismissRequest = onDismiss,
            textAlign = TextAlign.Start
        )
    }
}

/**
 * Lays out the question, its progress, the radio list of reasons and the fixed Next and Cancel
 * buttons. The selection is held here as a reason key, not in the ViewModel, and becomes a
 * CancellationReasonDataModel only when Next is pressed.
 */
@Composable
private fun UnsubscribeAllReasonsContent(
    uiState: UnsubscribeAllReasonsUiState,
    onNextClick: (CancellationReasonDataModel) -> Unit,
    onCancelClick: () -> Unit,
    logEvent: (analyticsEventGenerator: (DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // rememberSaveable keeps the chosen key across configuration changes and saved-state
    // restoration; it holds a key of uiState.reasons, or null before any choice.
    var selectedReasonKey by rememberSaveable {
        mutableStateOf<String?>(null)
    }

    // Plain remember, so the missing-selection message is not restored after recreation; once set,
    // nothing here sets it back to false while this content stays composed.
    var showError by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = PuraTheme.globalDimens.paddingSmallPlus),
        verticalArrangement = Arrangement.Top
    ) {
        // Scrollable content section
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // Header column: the question text, with the first-question title string as fallback
            // when uiState.question is null, then progress, explanation and the optional error
            // line.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = PuraTheme.globalDimens.paddingLarge,
                        end = PuraTheme.globalDimens.paddingLarge
                    ),
                verticalArrangement = Arrangement.Top
            ) {
                // Question title
                Text(
                    text = uiState.question
                        ?: stringResource(R.string.unsubscribe_all_questions_1_title),
                    style = PuraTheme.typography.bodyXLarge
                )

                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

                // pages is destructured by position, first component as the current question and
                // second as the total; both go into the progress string as format arguments in
                // that order, so pages of (1, 3) supplies 1 then 3.
                val (currentQuestion, totalQuestions) = uiState.pages
                Text(
                    text = stringResource(
                        R.string.unsubscribe_all_questions_progress,
                        currentQuestion,
                        totalQuestions
                    ),
                    style = PuraTheme.typography.bodySmall
                )

                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

                Text(
                    text = stringResource(R.string.unsubscribe_all_questions_explanation),
                    style = PuraTheme.typography.bodySmall
                )

                // Shown only after Next was pressed with no reason chosen, in the dark system
                // error colour.
                if (showError) {
                    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))

                    Text(
                        text = stringResource(R.string.unsubscribe_all_questions_error_message),
                        style = PuraTheme.typography.body.copy(
                            color = colorResource(R.color.system_error_dark)
                        )
                    )
                }

                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding20))

                // Reasons list
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top
                ) {
                    // Each map entry becomes one radio button: the key identifies the selection,
                    // and the value's value is both the label and the argument of the
                    // accessibility description. Only this list scrolls; the header above stays
                    // fixed.
                    uiState.reasons.forEach {
                        val answerLabel =
                            stringResource(
                                R.string.cd_unsubscribe_all_questions_answer,
                                it.value.value
                            )

                        // A button is selected when its key equals the saved key, and map keys are
                        // unique, so at most one is on and a tap moves the selection.
                        ReasonRadioButton(
                            text = it.value.value,
                            selected = selectedReasonKey == it.key,
                            onClick = {
                                selectedReasonKey = it.key
                            },
                            semanticsLabel = answerLabel
                        )
                    }

                    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                }
            }
            // Bottom fade effect
            Box(
                modifier = Modifier
                    .height(PuraTheme.globalDimens.elevation6)
                    .fillMaxWidth()
                    .align(
                        Alignment.BottomCenter
                    )
                    .drawBehind {
                        // The strip is elevation6 high and pinned to the bottom of the weighted
                        // area, shading from transparent at its top to black at 4 percent alpha,
                        // so list items passing under it fade toward the buttons.
                        val gradientColors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.04f)
                        )

                        drawRect(
                            brush = Brush.verticalGradient(
                                colors = gradientColors
                            )
                        )
                    }
            )
        }

        // Fixed bottom button section
        val nextBtnText = stringResource(id = R.string.global_stepper_next)
        val cancelBtnText = stringResource(id = R.string.global_cancel)

        // Both buttons are disabled while reasons load.
        val nextButtonDetails = ButtonDetails(
            text = nextBtnText,
            isEnabled = uiState.isLoading.not(),
            contentDescription = stringResource(id = R.string.cd_global_next_btn),
            action = {
                if (selectedReasonKey == null) {
                    // Without a selection, Next only reveals the error message; no event is logged
                    // and no reason is passed on.
                    showError = true
                } else {
                    // The tap is logged before the lookup, with the screen event as the first
                    // argument and the button text as the label.
                    logEvent { screenName, eventArgs ->
                        DefaultButtonTappedEvent(screenName, nextBtnText, eventArgs)
                    }
                    // The key is looked up in the current reasons; if it is absent, Next does
                    // nothing further after logging.
                    uiState.reasons[selectedReasonKey]?.let { selectedReason ->
                        onNextClick(selectedReason)
                    }
                }
            }
        )

        // Cancel logs its tap and then calls onCancelClick, which in UnsubscribeAllReasonsScreen
        // also logs the SAVED outcome before leaving.
        val cancelButtonDetails = ButtonDetails(
            text = cancelBtnText,
            isEnabled = uiState.isLoading.not(),
            contentDescription = stringResource(id = R.string.cd_global_btn_cancel),
            action = {
                logEvent { screenName, eventArgs ->
                    DefaultButtonTappedEvent(screenName, cancelBtnText, eventArgs)
                }
                onCancelClick()
            }
        )

        // Next is the primary button and Cancel the secondary one, both inset by the large
        // horizontal padding.
        DualButtons(
            primaryButton = nextButtonDetails,
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            secondaryButton = cancelButtonDetails
        )
    }
}
