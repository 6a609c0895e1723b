/*
 * Shows a list of retention offers during unsubscription, with one extra choice to decline them
 * all, and routes the user's pick either to applying an offer or to unsubscribing. The selected
 * choice is a local integer index: -1 for nothing chosen, 0 to size-1 for an offer, and size for
 * decline. The Next and Cancel buttons turn that index into analytics events and callbacks through
 * onNextClick and onCancelSelected. UnsubscribeAllOffersScreen watches two view models, moves to
 * the next step once an operation completes or an offer is processed, and then resets that state.
 * A single error dialog covers failures from either view model.
 */
package com.daldevio.subscriptions.unsubscribe.unsubscribealloffers

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.FadeAnimatedVisibility
import com.daldevio.subscriptions.unsubscribe.OperationState
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import com.daldevio.subscriptions.unsubscribe.unsubscribealloffers.UnsubscribeAllOffersUiState.Failed
import com.daldevio.subscriptions.unsubscribe.unsubscribealloffers.UnsubscribeAllOffersUiState.Loading
import com.daldevio.subscriptions.unsubscribe.unsubscribealloffers.UnsubscribeAllOffersUiState.Processed
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.subscriptions.R
import unnamed.DualButtons
import unnamed.ReasonRadioButton
import unnamed.SubscriptionsFlowLocal

/**
 * Maps the selected index to an outcome. With two offers, index -1 raises the inline error,
 * indices 0 and 1 log a SAVED tap and pass that offer, and index 2 (decline) logs a CANCELED tap
 * and passes null. In all but the error case, the event is logged before the callback runs.
 */
fun onNextClick(
    eligibleOffers: List<EligibleOffer>,
    onOfferChosen: (EligibleOffer?) -> Unit,
    onLogAnalyticsEvent: ((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit,
    selectedOfferIndex: MutableIntState,
    showError: MutableState<Boolean>,
    offerChosenScreenName: String
) {
    when {
        // Nothing is logged and no callback runs, so the user stays on the screen with the error
        // text shown.
        selectedOfferIndex.getSelectedIndex() == -1 -> showError.setShowError(true)
        selectedOfferIndex.getSelectedIndex() < eligibleOffers.size -> {
            // The caller supplies the screen event and extra data to this lambda. From
            // UnsubscribeAllOffersScreen that means the remembered sheet-viewed event and a null
            // map.
            onLogAnalyticsEvent { screenEvent, additionalEventData ->
                createSavedEvent(offerChosenScreenName, screenEvent, additionalEventData)
            }
            onOfferChosen(eligibleOffers[selectedOfferIndex.getSelectedIndex()])
        }

        else -> {
            // Any index at or above size lands here, but the UI only ever sets exactly size, which
            // is the decline choice.
            onLogAnalyticsEvent { screenEvent, additionalEventData ->
                createCanceledEvent(offerChosenScreenName, screenEvent, additionalEventData)
            }
            onOfferChosen(null)
        }
    }
}

/**
 * Thin accessors over Compose state. Reads and writes go through the state object, so composables
 * that read it recompose when it changes.
 */
private fun MutableIntState.getSelectedIndex(): Int {
    return this.intValue
}

private fun MutableIntState.setSelectedIndex(selectedIndex: Int) {
    this.intValue = selectedIndex
}

private fun MutableState<Boolean>.getShowError(): Boolean {
    return this.value
}

private fun MutableState<Boolean>.setShowError(showError: Boolean) {
    this.value = showError
}

/**
 * Builds the Next-tap event with the caller's extra data plus an action marking the offer as
 * saved.
 */
private fun createSavedEvent(
    offerChosenScreenName: String,
    screenEvent: DefaultScreenViewedEvent,
    additionalEventData: Map<String, Any>?
) = DefaultButtonTappedEvent(
    screenEvent,
    offerChosenScreenName,
    buildMap {
        if (additionalEventData != null) {
            putAll(additionalEventData)
        }
        // This is put after putAll, so it overwrites any "action" key that came in with the extra
        // data.
        put("action", UnsubscribeOutcome.SAVED.value)
    }
)

/**
 * Same as createSavedEvent, except that the action records that the user declined all offers.
 */
private fun createCanceledEvent(
    offerChosenScreenName: String,
    screenEvent: DefaultScreenViewedEvent,
    additionalEventData: Map<String, Any>?
) = DefaultButtonTappedEvent(
    screenEvent,
    offerChosenScreenName,
    buildMap {
        if (additionalEventData != null) {
            putAll(additionalEventData)
        }
        put("action", UnsubscribeOutcome.CANCELED.value)
    }
)

/**
 * Logs a plain tap event with no action key, then passes the offer at the selected index.
 * getOrNull turns -1 (nothing chosen) and size (decline) into null instead of throwing.
 */
private fun onCancelSelected(
    onLogAnalyticsEvent: ((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit,
    onOfferChosen: (EligibleOffer?) -> Unit,
    eligibleOffers: List<EligibleOffer>,
    offerChosenScreenName: String,
    selectedOfferIndex: MutableIntState
) {
    onLogAnalyticsEvent { screenEvent, additionalEventData ->
        DefaultButtonTappedEvent(screenEvent, offerChosenScreenName, additionalEventData)
    }
    onOfferChosen(eligibleOffers.getOrNull(selectedOfferIndex.getSelectedIndex()))
}

/**
 * Connects the content to both view models. Choosing an offer calls processOffer, declining calls
 * unsubscribe, and Cancel logs a SAVED outcome and leaves through onCancelClick.
 */
@Composable
fun UnsubscribeAllOffersScreen(
    eligibleOffers: List<EligibleOffer>,
    onNextStep: (UnsubscribeAllOffersStep) -> Unit,
    onCancelClick: () -> Unit,
    onBackClick: () -> Unit,
    unsubscribeOrderViewModel: UnsubscribeOrderViewModel,
    viewModel: UnsubscribeAllOffersViewModel,
    modifier: Modifier = Modifier
) {
    // region Analytics
    val analyticsAppFlow = SubscriptionsFlowLocal.current.asAnalyticsFlow()
    // Remembered, so the same event instance is used for the screen-view log and as the screen
    // event for every button tap across recompositions.
    val analyticsEvent = remember {
        SubscriptionsUnsubscribeSheetViewedEvent(
            UnsubscribeModalScreen.OFFER,
            analyticsAppFlow
        )
    }
    AnalyticsScreenLog(analyticsEvent, AnalyticsLocal.current)
    // endregion

    // region ViewModel States
    val unsubscribeViewModelState by unsubscribeOrderViewModel.viewModelState.collectAsStateWithLifecycle()
    // Both states are read through lifecycle-aware collection, so this composable recomposes, and
    // the effect below restarts, whenever either one emits.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // endregion

    // region Effects
    LaunchedEffect(unsubscribeViewModelState, uiState) {
        // Move to next step when the unsubscribe operation is completed
        if (unsubscribeViewModelState.operationState is OperationState.Completed) {
            // Only navigation to the unsubscribe step happens here; the effect runs again on each
            // change to either state.
            onNextStep(UnsubscribeAllOffersStep.Unsubscribe)
            // Resetting right after navigating stops a later restart of this effect, caused by a
            // uiState change, from seeing Completed again and navigating twice.
            unsubscribeOrderViewModel.resetOperationState()
        }

        // Offer was processed: log it as accepted and move to the next step with the offer
        if (uiState is Processed) {
            // The explicit cast is needed because uiState is a delegated property, so Kotlin
            // cannot smart-cast it after the is-check.
            val offerSelected = (uiState as Processed)
            unsubscribeOrderViewModel.logUnsubscribeEvent(
                UnsubscribeModalScreen.OFFER,
                UnsubscribeOutcome.ACCEPTED,
                analyticsAppFlow,
                viewModel.primaryCancellationReason,
                viewModel.secondaryCancellationReason,
                offerSelected.eligibleOffer
            )
            // The accepted outcome is logged before navigating, with the same reasons and offer
            // that are passed on to the next step.
            onNextStep(
                UnsubscribeAllOffersStep.ApplyOffer(viewModel.basicOrderInfo, offerSelected.eligibleOffer)
            )
            // Clears Processed so the offer is not logged and applied a second time when the
            // effect runs again.
            viewModel.resetUiState()
        }
    }
    // endregion

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopNavigationBar(
                onBackClick = onBackClick
            )
        },
        containerColor = PuraTheme.colors.background
    ) { contentPadding ->
        FadeAnimatedVisibility(
            Modifier.fillMaxSize(),
            unsubscribeViewModelState.operationIdle || uiState is Loading
        ) {
            // Loading
        }

        // This condition is the exact negation of the loading one above, so one of the two panels
        // is visible at any moment.
        FadeAnimatedVisibility(
            Modifier.fillMaxSize(),
            !unsubscribeViewModelState.operationIdle && (uiState !is Loading)
        ) {
            // A null offer means the decline choice. The unsubscribe call passes tryDiveAndSave =
            // false, along with the cancellation reasons held by the offers view model.
            UnsubscribeAllOffersContent(
                eligibleOffers = eligibleOffers,
                onOfferChosen = { offer ->
                    if (offer != null) {
                        viewModel.processOffer(offer)
                    } else {
                        unsubscribeOrderViewModel.unsubscribe(
                            tryDiveAndSave = false,
                            UnsubscribeModalScreen.OFFER,
                            analyticsAppFlow,
                            viewModel.primaryCancellationReason,
                            viewModel.secondaryCancellationReason
                        )
                    }
                },
                onOfferSaved = { offer ->
                    unsubscribeOrderViewModel.logUnsubscribeEvent(
                        UnsubscribeModalScreen.OFFER,
                        UnsubscribeOutcome.SAVED,
                        analyticsAppFlow,
                        viewModel.primaryCancellationReason,
                        viewModel.secondaryCancellationReason,
                        offer
                    )
                    onCancelClick()
                },
                onEvent = { analyticsEventGenerator ->
                    viewModel.logEvent(analyticsEventGenerator(analyticsEvent, null))
                },
                modifier = Modifier.padding(contentPadding)
            )
        }
    }

    // Either failure source shows the same dialog, and it stays open until every source that
    // failed has been reset.
    val isOfferFailed = uiState is Failed || unsubscribeViewModelState.operationFailed

    // Both the button and the dismiss action reset only the states that actually failed, leaving a
    // non-failed state untouched.
    if (isOfferFailed) {
        PuraDialog(
            title = stringResource(R.string.unsubscribe_reasons_error_title),
            body = stringResource(R.string.unsubscribe_reasons_error_message),
            primaryButtonDetails = ButtonDetails(
                text = stringResource(R.string.global_okay),
                action = {
                    if (uiState is Failed) viewModel.resetUiState()
                    if (unsubscribeViewModelState.operationFailed) unsubscribeOrderViewModel.resetOperationState()
                }
            ),
            secondaryButtonDetails = null,
            onDismissRequest = {
                if (uiState is Failed) viewModel.resetUiState()
                if (unsubscribeViewModelState.operationFailed) unsubscribeOrderViewModel.resetOperationState()
            },
            textAlign = TextAlign.Start
        )
    }
}

@Composable
private fun UnsubscribeAllOffersContent(
    eligibleOffers: List<EligibleOffer>,
    onOfferChosen: (EligibleOffer?) -> Unit,
    onOfferSaved: (EligibleOffer?) -> Unit,
    onEvent: ((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts at -1 so that pressing Next before any choice shows the error instead of picking the
    // first offer.
    val selectedOfferIndex = remember { mutableIntStateOf(-1) }
    val showError = remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = PuraTheme.globalDimens.paddingSmallPlus),
        horizontalAlignment = Alignment.Start
    ) {
        // The weighted box takes the space left above the buttons, which keeps the buttons pinned
        // to the bottom while the choices scroll.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = PuraTheme.globalDimens.paddingLarge,
                        end = PuraTheme.globalDimens.paddingLarge
                    )
            ) {
                Text(
                    text = stringResource(R.string.unsubscribe_all_options_title),
                    style = PuraTheme.typography.bodyXLarge
                )
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
                Text(
                    text = stringResource(R.string.unsubscribe_all_options_description),
                    style = PuraTheme.typography.bodySmall
                )
                // Shown only after Next was pressed with nothing selected.
                if (showError.getShowError()) {
                    Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))
                    Text(
                        text = stringResource(R.string.unsubscribe_all_questions_error_message),
                        style = PuraTheme.typography.body.copy(
                            color = colorResource(R.color.system_error_dark)
                        )
                    )
                }
                Spacer(Modifier.height(PuraTheme.globalDimens.padding20))

                // Only the list of choices scrolls; the title and description above it stay fixed.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .fillMaxWidth()
                ) {
                    // Each offer's radio button uses its list position as its index, so index i
                    // refers to eligibleOffers[i] in onNextClick.
                    eligibleOffers.forEachIndexed { offerIndex, eligibleOffer ->
                        ReasonRadioButton(
                            text = eligibleOffer.text,
                            selected = selectedOfferIndex.getSelectedIndex() == offerIndex,
                            onClick = { selectedOfferIndex.setSelectedIndex(offerIndex) },
                            semanticsLabel = stringResource(
                                R.string.cd_unsubscribe_all_options_offer_choice,
                                eligibleOffer.text
                            )
                        )
                    }

                    // The decline choice takes index size, one past the last offer, which
                    // onNextClick and onCancelSelected both treat as no offer.
                    ReasonRadioButton(
                        text = stringResource(R.string.unsubscribe_all_options_decline_choice),
                        selected = selectedOfferIndex.getSelectedIndex() == eligibleOffers.size,
                        onClick = { selectedOfferIndex.setSelectedIndex(eligibleOffers.size) },
                        semanticsLabel = stringResource(R.string.cd_unsubscribe_all_options_decline_choice)
                    )

                    Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))
                }
            }
            // A thin band drawn over the bottom edge of the scrolling area. It fades from
            // transparent to 4% black, acting as a shadow above the buttons.
            Box(
                modifier = Modifier
                    .height(PuraTheme.globalDimens.elevation6)
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .drawBehind {
                        drawRect(
                            brush = Brush.verticalGradient(
                                listOf(Color.Transparent, Color.Black.copy(alpha = 0.04f))
                            ),
                        )
                    }
            )
        }

        // region Bottom Button Docker
        val nextButtonScreenName = stringResource(R.string.global_stepper_next)
        // The button labels double as the screen-name argument of the tap events, so the localized
        // text is what gets logged.
        val cancelButtonScreenName = stringResource(R.string.global_cancel)
        // Next runs the full selection logic through onNextClick. Cancel goes through
        // onCancelSelected to onOfferSaved, which ends with onCancelClick.
        DualButtons(
            primaryButton = ButtonDetails(
                text = nextButtonScreenName,
                action = {
                    onNextClick(
                        eligibleOffers = eligibleOffers,
                        onOfferChosen = onOfferChosen,
                        onLogAnalyticsEvent = onEvent,
                        selectedOfferIndex = selectedOfferIndex,
                        showError = showError,
                        offerChosenScreenName = nextButtonScreenName
                    )
                },
                contentDescription = stringResource(R.string.cd_global_next_btn),
            ),
            secondaryButton = ButtonDetails(
                text = cancelButtonScreenName,
                action = {
                    onCancelSelected(
                        onLogAnalyticsEvent = onEvent,
                        onOfferChosen = onOfferSaved,
                        eligibleOffers = eligibleOffers,
                        offerChosenScreenName = cancelButtonScreenName,
                        selectedOfferIndex = selectedOfferIndex
                    )
                },
                contentDescription = stringResource(R.string.cd_global_btn_cancel)
            ),
            modifier = Modifier
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
        )
        // endregion Bottom Button Docker
    }
}
