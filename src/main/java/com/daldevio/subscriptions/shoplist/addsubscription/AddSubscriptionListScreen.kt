/*
 * Shows a product picker for adding a fragrance subscription to an existing order, built on
 * ShopListScreen, which sends each chosen product to the view model's addSubscription. The view
 * model is initialized with the order, and its uiState then drives two outcomes: a true
 * isSubscribed calls onSubscriptionAdded, and a non-null error shows a dialog. Both outcomes end
 * in resetUiState. A screen-view analytics event is created once and reused as context for
 * button-tap events.
 */
package com.daldevio.subscriptions.shoplist.addsubscription

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ScreenEvents.ProductPickerScreenViewedEvent
import com.daldevio.base.analytics.SubscriptionProductIntent
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.subscriptions.shoplist.ShopListScreen

import org.koin.compose.viewmodel.koinViewModel

import com.daldevio.subscriptions.R
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import unnamed.SubscriptionsFlowLocal

@Composable
internal fun AddSubscriptionListScreen(
    order: Order,
    onSubscriptionAdded: () -> Unit,
    onItemClicked: (ShopifyProductData) -> Unit,
    itemId: Long,
    modifier: Modifier = Modifier,
    viewModel: AddSubscriptionListViewModel = koinViewModel(),
) {
    val currentFlow = SubscriptionsFlowLocal.current.asAnalyticsFlow()
    // remember keeps one event instance across recompositions, so the screen log and every later
    // button-tap event share the same object.
    val screenEvent = remember { ProductPickerScreenViewedEvent(currentFlow) }
    AnalyticsScreenLog(screenEvent, AnalyticsLocal.current)

    // Keyed on viewModel and order, so initialize runs again only when either of them changes, not
    // on each recomposition.
    LaunchedEffect(viewModel, order) {
        viewModel.initialize(order)
    }

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The effect restarts whenever isSubscribed changes, but acts only when it becomes true;
    // resetting afterwards stops the callback from firing again.
    LaunchedEffect(uiState.isSubscribed) {
        if (uiState.isSubscribed){
            onSubscriptionAdded()
            viewModel.resetUiState()
        }
    }

    // Button taps hand back an event generator, which is given the screen event plus a subscribe
    // intent before it is logged.
    ShopListScreen(
        modifier = modifier,
        title = stringResource(R.string.global_add_fragrance),
        subtitle = "",
        actionButtonText = stringResource(R.string.add_fragrance_subscribe_action),
        hideOneTimePurchaseProducts = true,
        onProductSelected = { product -> viewModel.addSubscription(product) },
        onProductDetailsRequested = onItemClicked,
        {},
        true,
        viewModel = viewModel,
        searchSessionId = itemId,
        onButtonTapped = { analyticsEventGenerator ->
            viewModel.logEvent(
                analyticsEventGenerator(
                    screenEvent,
                    mapOf("intent" to SubscriptionProductIntent.SUBSCRIBE.value)
                )
            )
        },
    )

    // The dialog stays up while error is non-null; both the okay button and dismissal call
    // resetUiState to close it.
    if (uiState.error != null) {
        PuraDialog(
            title = stringResource(R.string.error_unable_add_fragrance_title),
            body = stringResource(R.string.error_unable_add_fragrance_message),
            primaryButtonDetails = ButtonDetails(
                stringResource(R.string.global_okay),
                action = { viewModel.resetUiState() },
            ),
            secondaryButtonDetails = null,
            onDismissRequest = { viewModel.resetUiState() },
            TextAlign.Start,
        )
    }
}
