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

@Composable
fun AddSubscriptionListScreen(
    order: Order,
    onSubscriptionAdded: () -> Unit,
    onItemClicked: (ShopifyProductData) -> Unit,
    itemId: Long,
    modifier: Modifier = Modifier,
    viewModel: AddSubscriptionListViewModel = koinViewModel(),
) {
    val currentFlow = SubscriptionsFlowLocal.current.asAnalyticsFlow()
    // Remembered without keys, so the event keeps the flow read on first composition even if the
    // local changes later.
    val screenEvent = remember { ProductPickerScreenViewedEvent(currentFlow) }
    AnalyticsScreenLog(screenEvent, AnalyticsLocal.current)

    // Runs once per viewModel and order pair, not on every recomposition; passing a different
    // order initializes again.
    LaunchedEffect(viewModel, order) {
        viewModel.initialize(order)
    }

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on the flag, so the callback fires when it turns true; resetting afterwards lets the
    // key change again, so a later add triggers the callback again instead of leaving it stuck at
    // true.
    LaunchedEffect(uiState.isSubscriptionAdded) {
        if (uiState.isSubscriptionAdded){
            onSubscriptionAdded()
            viewModel.resetUiState()
        }
    }

    ShopListScreen(
        modifier = modifier,
        title = stringResource(GlobalStrings.global_add_fragrance),
        message = "",
        actionButtonText = stringResource(StringRes.add_fragrance_subscribe_action),
        isSticker = true,
        onActionButtonClicked = { product -> viewModel.addSubscription(product) },
        onItemClicked = onItemClicked,
        {},
        true,
        analyticsViewModel = viewModel,
        highlightItemId = itemId,
        analyticsEventGenerator = { analyticsEventGenerator ->
            viewModel.logEvent(
                analyticsEventGenerator(
                    screenEvent,
                    mapOf("intent" to SubscriptionProductIntent.SUBSCRIBE.value)
                )
            )
        },
    )

    // The dialog stays up while error is non-null; both the OK button and dismissal call
    // resetUiState.
    if (uiState.error != null) {
        PuraDialog(
            title = stringResource(StringRes.error_unable_add_fragrance_title),
            message = stringResource(StringRes.error_unable_add_fragrance_message),
            okayButton = ButtonDetails(
                stringResource(GlobalStrings.global_okay),
                onClick = { viewModel.resetUiState() },
            ),
            cancelButton = null,
            onDialogDismissed = { viewModel.resetUiState() },
            TextAlign.Start,
        )
    }
}
