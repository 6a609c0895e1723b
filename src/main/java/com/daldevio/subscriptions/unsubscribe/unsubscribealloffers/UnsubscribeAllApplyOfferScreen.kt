/*
 * Shows the offer picked for an order during unsubscribing and lets the user act on it. The
 * screen-level composable reads the view model's offer state and renders the content. A tap on the
 * discount, reschedule or frequency offer opens the matching subscriptions bottom sheet through a
 * navigator built on the sheet handler. That sheet shares the coordinator view model, whose
 * snackbar and action flows call applyOffer, so the content switches to its applied confirmation.
 * The screen-view event is remembered once and serves as the base for every button event, and Okay
 * logs a saved unsubscribe outcome before leaving.
 */
package com.daldevio.subscriptions.unsubscribe.unsubscribealloffers

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AppEvents.UnsubscribeModalScreen
import com.daldevio.base.analytics.AppEvents.UnsubscribeOutcome
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsUnsubscribeSheetViewedEvent
import com.daldevio.base.utility.contentDescription
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import com.daldevio.subscriptions.rescheduleorder.RescheduleOrderFlow
import com.daldevio.subscriptions.subscriptionfrequency.EditShippingFrequencyFlowStep
import com.daldevio.subscriptions.subscriptionfrequency.getFrequencyLabelRes
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import java.time.LocalDateTime
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel
import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.BottomSheetNavigator
import unnamed.BottomSheetType
import unnamed.DateFormatters
import com.daldevio.subscriptions.R
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalytics
import unnamed.SubscriptionsBottomSheetContent
import unnamed.SubscriptionsBottomSheetType
import unnamed.SubscriptionsFlowLocal
import unnamed.UnsubscribeOfferState
import unnamed.CoordinatorAction

// Any of these actions accepts the shown offer.
fun handleCoordinatorAction(
    thisViewModel: UnsubscribeAllApplyOfferViewModel,
    action: CoordinatorAction
) {
    // Only these three actions mark the offer applied, and every other coordinator action is
    // ignored; because applyOffer only sets applied to true, repeated actions leave the state
    // unchanged.
    when (action) {
        is CoordinatorAction.ApplyPromoCode,
        is CoordinatorAction.OrderSelected,
        is CoordinatorAction.SaveFrequency -> thisViewModel.applyOffer()
        else -> {}
    }
}

/**
 * Wires the offer content to the bottom-sheet flow and to analytics; onOkayClick and onBackClick
 * are the only ways out, and both are left to the caller.
 */
@Composable
fun UnsubscribeAllApplyOfferScreen(
    onOkayClick: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: UnsubscribeAllApplyOfferViewModel,
    unsubscribeOrderViewModel: UnsubscribeOrderViewModel,
) {
    // The flow is read from the composition local and tagged on the screen-view event and on the
    // unsubscribe outcome logged at Okay.
    val appFlow = SubscriptionsFlowLocal.current.asAnalyticsFlow()
    // remember has no keys, so the event is built once per composition with the appFlow seen
    // first; later button events reuse this same instance as their screen event.
    val event = remember {
        SubscriptionsUnsubscribeSheetViewedEvent(
            UnsubscribeModalScreen.ACCEPTED_OFFER,
            appFlow
        )
    }
    // Passed the remembered event, so the same screen-view event object is handed over on every
    // recomposition.
    AnalyticsScreenLog(
        event,
        LocalAnalytics.current
    )

    // Collection follows the lifecycle, so state changes only reach the UI while the lifecycle is
    // at least STARTED.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    // A single handler holds the current sheet for the back handler, for sheetContent and for the
    // navigator below.
    val bottomSheetHandler = rememberBottomSheetHandler<BottomSheetType>(skipHalfExpanded = true)
    // Built once, so the sheets always drive the same handler; the two show callbacks differ only
    // in the boolean passed to showSheet.
    val navigator = remember {
        BottomSheetNavigator(
            { bottomSheetHandler.showSheet(it, true) },
            { bottomSheetHandler.showSheet(it, false) },
            bottomSheetHandler::hideSheet,
        )
    }

    // The same instance is passed to SubscriptionsBottomSheetContent, which is how a save made in
    // a sheet comes back here through the two flows below.
    val subscriptionsCoordinatorViewModel = koinViewModel<SubscriptionsCoordinatorViewModel>()

    // listen to observables in coordinator view model
    LaunchedEffect(subscriptionsCoordinatorViewModel.snackbarsFlow) {
        // collectLatest takes every snackbar as proof that a sheet saved, so any emission marks
        // the offer applied whatever the snackbar says.
        subscriptionsCoordinatorViewModel.snackbarsFlow.collectLatest { snackbars ->
            viewModel.handleSnackbar(snackbars)
        }
    }

    // Keyed on the flow instance, so collection restarts only if the coordinator exposes a new
    // flow object.
    LaunchedEffect(subscriptionsCoordinatorViewModel.coordinatorEventsFlow) {
        // Each action goes through handleCoordinatorAction, which ignores all but the three
        // save-type actions.
        subscriptionsCoordinatorViewModel.coordinatorEventsFlow.collectLatest { action ->
            handleCoordinatorAction(viewModel, action)
        }
    }

    // Back closes the open sheet first; with no sheet left the screen is left
    BackHandlerEffect {
        if (bottomSheetHandler.current == null) {
            bottomSheetHandler.clearBackStack()
            onBackClick()
        } else {
            bottomSheetHandler.goBack()
        }
    }

    // The sheet renders content only for BottomSheetType.Subscriptions; any other type in the
    // handler gives an empty sheet.
    ModalBottomSheetLayout(
        sheetContent = {
            (bottomSheetHandler.current as? BottomSheetType.Subscriptions)?.let { type ->
                SubscriptionsBottomSheetContent(
                    type.config,
                    navigator,
                    subscriptionsCoordinatorViewModel,
                    {},
                )
            }
        },
        sheetState = bottomSheetHandler.sheetState,
    ) {
        // The top bar calls onBackClick directly, without the open-sheet check that the system
        // back handler makes.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                TopNavigationBar(
                    onBackClick = onBackClick
                )
            },
            containerColor = PuraTheme.colors.background,
        ) { paddingValues ->
            val currentShipDate = viewModel.basicOrderInfo.currentShippingDate
            // A missing frequency falls back to FOUR_WEEKS, and the frequency sheet uses the same
            // fallback, so the label and the sheet start from the same value.
            val orderFrequency = viewModel.basicOrderInfo.orderFrequency ?: WeeklyOrderFrequency.FOUR_WEEKS

            // onOkayClick logs the SAVED outcome with the offer as it is at tap time, then calls
            // the caller's callback; onEvent fills the remembered screen event with null
            // properties and logs the result.
            UnsubscribeAllApplyOfferContent(
                state = uiState.value,
                time = currentShipDate,
                frequency = orderFrequency,
                onOkayClick = {
                    unsubscribeOrderViewModel.logUnsubscribeEvent(
                        modalScreen = UnsubscribeModalScreen.ACCEPTED_OFFER,
                        outcome = UnsubscribeOutcome.SAVED,
                        flow = appFlow,
                        offer = uiState.value.offer
                    )
                    onOkayClick()
                },
                onOfferSelected = { offer ->
                    when (offer) {
                        is EligibleOffer.Discount -> {
                            // Discount opens the promo-code sheet prefilled with the offer's
                            // code for this order and address.
                            navigator.onChangeBottomSheetType(BottomSheetType.Subscriptions(SubscriptionsBottomSheetType.DiscountCode(
                                viewModel.basicOrderInfo.orderId,
                                viewModel.basicOrderInfo.addressId,
                                null,
                                offer.discountCode,
                            )))
                        }
                        is EligibleOffer.EditShipDate -> {
                            // The reschedule sheet opens at the date-picking step with the order's
                            // current shipping date preselected.
                            navigator.onChangeBottomSheetType(BottomSheetType.Subscriptions(SubscriptionsBottomSheetType.RescheduleOrder(
                                state = RescheduleOrderFlow.PickDate,
                                subscriptionId = viewModel.basicOrderInfo.orderId,
                                addressId = viewModel.basicOrderInfo.addressId,
                                schedule = viewModel.basicOrderInfo.currentShippingDate,
                            )))
                        }
                        is EligibleOffer.EditShippingFrequency -> {
                            // Same FOUR_WEEKS fallback as the content label, so the sheet opens on
                            // the frequency the user just read.
                            val currentFrequency = viewModel.basicOrderInfo.orderFrequency ?: WeeklyOrderFrequency.FOUR_WEEKS
                            // The frequency sheet opens at its edit step for this order; the
                            // content calls onOfferSelected only from the discount, reschedule and
                            // frequency sections, so the else branch never gets an offer.
                            navigator.onChangeBottomSheetType(BottomSheetType.Subscriptions(SubscriptionsBottomSheetType.EditShippingFrequency(
                                step = EditShippingFrequencyFlowStep.EDIT_FREQUENCY,
                                orderId = viewModel.basicOrderInfo.orderId,
                                frequency = currentFrequency,
                            )))
                        }
                        else -> {}
                    }
                },
                onEvent = { analyticsEventGenerator ->
                    viewModel.logEvent(analyticsEventGenerator(event, null))
                },
                modifier = Modifier.padding(paddingValues)
            )
        }
    }
}

/**
 * Lays out the title at the top, the offer section in the middle and Okay at the bottom; it keeps
 * no state, and everything comes from state, time and frequency.
 */
@Composable
internal fun UnsubscribeAllApplyOfferContent(
    state: UnsubscribeOfferState,
    time: LocalDateTime,
    frequency: WeeklyOrderFrequency,
    onOkayClick: () -> Unit,
    onOfferSelected: (EligibleOffer) -> Unit,
    onEvent: ((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only top and side padding are set here; the bottom gap comes from the final spacer.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                top = PuraTheme.globalDimens.paddingSmallPlus,
                start = PuraTheme.globalDimens.paddingLarge,
                end = PuraTheme.globalDimens.paddingLarge,
            ),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = stringResource(R.string.unsubscribe_all_apply_offer_title),
            style = PuraTheme.typography.bodyXLarge,
        )
        // weight(1f) gives this column all the height left over, so the offer is centred
        // vertically and Okay is pushed to the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Redirect shows only the help link; discount, reschedule and frequency offers
            // show either the offer or its applied state

            when (val offer = state.offer) {
                is EligibleOffer.Redirect -> {
                    HelpUrlSection(
                        text = offer.text,
                        url = offer.url,
                        onEvent = onEvent,
                    )
                }
                is EligibleOffer.Discount -> {
                    // applied is set from the start only for Skip and Pause, and for this offer it
                    // turns true only after a coordinator snackbar or save action.
                    if (state.applied) {
                        OfferAppliedSection(
                            text = stringResource(R.string.unsubscribe_all_apply_offer_discount_code_applied)
                        )
                    } else {
                        // The tap passes state.offer, the same object as the smart-cast offer, so
                        // the screen can tell which sheet to open.
                        DiscountCodeSection(
                            onClick = { onOfferSelected(state.offer) },
                            onEvent = onEvent,
                        )

                        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding64))
                        // A null URL becomes an empty string, and HelpUrlSection then ignores taps
                        // and logs nothing.
                        HelpUrlSection(
                            text = stringResource(R.string.unsubscribe_all_apply_offer_discount_customer_support_button),
                            url = offer.url ?: "",
                            onEvent = onEvent,
                        )
                    }
                }
                is EligibleOffer.EditShipDate -> {
                    if (state.applied) {
                        OfferAppliedSection(
                            text = stringResource(R.string.unsubscribe_all_apply_offer_reschedule_applied)
                        )
                    } else {
                        RescheduleOrderSection(
                            time = time,
                            onClick = { onOfferSelected(state.offer) },
                            onEvent = onEvent,
                        )
                    }
                }
                is EligibleOffer.EditShippingFrequency -> {
                    if (state.applied) {
                        OfferAppliedSection(
                            text = stringResource(R.string.unsubscribe_all_apply_offer_change_frequency_applied),
                        )
                    } else {
                        ChangeFrequencySection(
                            frequency = frequency,
                            onClick = { onOfferSelected(state.offer) },
                            onEvent = onEvent,
                        )
                    }
                }
                is EligibleOffer.Skip -> {
                    // Skip and Pause have no action here and always show as applied, which matches
                    // their initial applied value in the view model.
                    OfferAppliedSection(
                        text = stringResource(R.string.unsubscribe_all_apply_offer_skipped)
                    )
                }
                is EligibleOffer.Pause -> {
                    // The weeks count is formatted into the string; for example, a Pause of 2
                    // weeks fills the format argument with 2.
                    OfferAppliedSection(
                        text = stringResource(
                            R.string.unsubscribe_all_apply_offer_paused,
                            offer.weeks,
                        )
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))

        // Read once so the button label and the analytics button name are always the same string.
        val okayText = stringResource(R.string.global_okay)
        // The tap event is logged before onOkayClick, so it is recorded ahead of the unsubscribe
        // outcome the screen logs.
        FilledButton(
            onClick = {
                onEvent { screenEvent, properties ->
                    DefaultButtonTappedEvent(screenEvent, okayText, properties)
                }
                onOkayClick()
            },
            modifier = Modifier.contentDescription(stringResource(R.string.cd_global_btn_okay)),
            horizontalPadding = 0.dp,
        ) {
            ButtonText(okayText)
        }

        // Leaves a fixed gap below Okay, as the outer column has no bottom padding.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))
    }
}

/**
 * Shows the current ship date and a button to reschedule; the tap logs the button event and then
 * asks the caller to open the sheet.
 */
@Composable
private fun RescheduleOrderSection(
    time: LocalDateTime,
    onClick: () -> Unit,
    onEvent: ((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        // The date is formatted with the shared date formatter into the title's format argument.
        Text(
            text = stringResource(R.string.unsubscribe_all_apply_offer_reschedule_title, time.format(DateFormatters.dateFormatter())),
            style = PuraTheme.typography.navbarTitle,
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

        // The same string is the visible label and the logged button name.
        val buttonName = stringResource(R.string.unsubscribe_all_apply_offer_reschedule_button)
        OutlinedButton(
            onClick = {
                onEvent { screenEvent, properties ->
                    DefaultButtonTappedEvent(screenEvent, buttonName, properties)
                }
                onClick()
            },
            horizontalPadding = 0.dp,
        ) {
            ButtonText(buttonName)
        }
    }
}

/**
 * Shows the current frequency's label inside the title and a button to change it, logging the tap
 * before calling onClick.
 */
@Composable
private fun ChangeFrequencySection(
    frequency: WeeklyOrderFrequency,
    onClick: () -> Unit,
    onEvent: ((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        // The frequency's label resource is resolved first and then formatted into the title
        // string.
        Text(
            text = stringResource(R.string.unsubscribe_all_apply_offer_change_frequency_title, stringResource(frequency.getFrequencyLabelRes())),
            style = PuraTheme.typography.navbarTitle,
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

        val buttonName = stringResource(R.string.unsubscribe_all_apply_offer_change_frequency_button)
        OutlinedButton(
            onClick = {
                onEvent { screenEvent, properties ->
                    DefaultButtonTappedEvent(screenEvent, buttonName, properties)
                }
                onClick()
            },
            horizontalPadding = 0.dp,
        ) {
            ButtonText(buttonName)
        }
    }
}

/**
 * Offers the discount code with a button; the code itself is passed on only when the screen opens
 * the promo-code sheet.
 */
@Composable
private fun DiscountCodeSection(
    onClick: () -> Unit,
    onEvent: ((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        Text(
            text = stringResource(R.string.unsubscribe_all_apply_offer_discount_code_title),
            style = PuraTheme.typography.navbarTitle,
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

        // The same string is the visible label and the logged button name.
        val buttonName = stringResource(R.string.unsubscribe_all_apply_offer_discount_code_button)
        OutlinedButton(
            onClick = {
                onEvent { screenEvent, properties ->
                    DefaultButtonTappedEvent(screenEvent, buttonName, properties)
                }
                onClick()
            },
            horizontalPadding = 0.dp,
        ) {
            ButtonText(buttonName)
        }
    }
}

/**
 * A help link that opens url in another app; a blank url makes the tap do nothing at all, not even
 * log.
 */
@Composable
private fun HelpUrlSection(
    text: String,
    url: String,
    onEvent: ((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        Text(
            text = stringResource(R.string.unsubscribe_all_apply_offer_help_url_title),
            style = PuraTheme.typography.navbarTitle,
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

        TextButton(
            onClick = {
                if (url.isNotBlank()) {
                    // Logs the link text as the button name, so the analytics name follows
                    // whatever text the caller passed.
                    onEvent { screenEvent, properties ->
                        DefaultButtonTappedEvent(screenEvent, text, properties)
                    }
                    // ACTION_VIEW with the parsed URI lets the system pick which app opens the
                    // link.
                    val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))
                    context.startActivity(intent)
                }
            },
            modifier = Modifier.semantics {
                // The link text is also the accessibility label for the button.
                contentDescription = text
            },
            horizontalPadding = 0.dp,
        ) {
            UnderlinedButtonTextNew(text)
        }
    }
}

/**
 * The confirmation shown once an offer counts as applied: a check icon above centred text.
 */
@Composable
private fun OfferAppliedSection(
    text: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmallPlus),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // contentDescription is null, so accessibility services skip the icon and read only the
        // text.
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.ic_check_40),
            contentDescription = null,
        )
        Text(
            text = text,
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.body,
        )
    }
}
