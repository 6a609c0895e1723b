/*
 * Shows a subscription's upcoming orders and reloads them from the view model whenever a shared
 * coordinator reports a change. Three collectors listen to the coordinator's UI events, reload
 * signals and coordinator actions, and each answers by calling loadOrders with a delay that
 * depends on what happened. The view model's uiState then picks between a loading placeholder, the
 * order list and an empty state. User actions from the list or the empty state go out through the
 * two callbacks and are not handled here.
 */
package com.daldevio.subscriptions.upcomingorders

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.subscriptions.SubscriptionsAction
import kotlin.time.Duration.Companion.milliseconds
import unnamed.CoordinatorAction
import unnamed.CoordinatorViewModel
import unnamed.UiEvent
import unnamed.UpcomingOrdersEmptyState
import unnamed.UpcomingOrdersList

@Composable
fun UpcomingOrdersScreen(
    onUpcomingOrdersAction: (SubscriptionsAction) -> Unit,
    coordinator: CoordinatorViewModel,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    viewModel: UpcomingOrdersViewModel = koinViewModel(),
    onOrderAction: ((SubscriptionsAction) -> Unit)? = null,
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keying the effect on the flow restarts collection only if the coordinator hands out a
    // different flow instance; collectLatest cancels an unfinished handler when a newer event
    // arrives.
    LaunchedEffect(coordinator.uiEventsFlow) {
        coordinator.uiEventsFlow.collectLatest { event ->
            when (event) {
                // These three events reload after 1000 ms rather than at once.
                UiEvent.CancelSubscription,
                // The unsubscribe flow's end: the order was cancelled, or an offer changed it.
                UiEvent.CompletedWithSuccess,
                UiEvent.CompletedWithNeedsSupport,
                -> viewModel.loadOrders(1000.milliseconds, false)
                UiEvent.SettingsChanged,
                -> viewModel.loadOrders(0.milliseconds, false)
                // SubscribeNow and any other event leave the list untouched.
                UiEvent.SubscribeNow,
                -> Unit
                else -> Unit
            }
            
            // Runs after every event, including the ignored ones, so clearing does not depend on
            // which branch was taken.
            coordinator.clearUiEvents()
        }
    }
    
    LaunchedEffect(coordinator.reloadSignalsFlow) {
        // A false value is ignored and leaves the signals uncleared; only a true value reloads,
        // after 700 ms, and then clears.
        coordinator.reloadSignalsFlow.collectLatest { needsRefresh ->
            if (needsRefresh) {
                viewModel.loadOrders(700.milliseconds, false)
                coordinator.clearReloadSignals()
            }
        }
    }
    
    LaunchedEffect(coordinator.coordinatorEventsFlow) {
        // Every action reloads: only CancelSubscription and CreateSubscription wait 1500 ms, all
        // others use 0 ms.
        coordinator.coordinatorEventsFlow.collectLatest { action ->
            when (action) {
                is CoordinatorAction.CancelSubscription,
                is CoordinatorAction.CreateSubscription,
                -> viewModel.loadOrders(1500.milliseconds, false)
                is CoordinatorAction.PostponeOrders,
                is CoordinatorAction.SkipOrders,
                is CoordinatorAction.SubscribePostponedOrder,
                is CoordinatorAction.SyncOrderData,
                -> viewModel.loadOrders(0.milliseconds, false)
                // The sheets' other actions changed an order too (e.g. a reschedule's OrderSelected): the list shows it at once.
                else -> viewModel.loadOrders(0.milliseconds, false)
            }
        }
    }
    
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Loading takes priority, so orders already in uiState stay hidden behind the placeholder
        // until isLoading is false.
        if (uiState.isLoading) {
            ProgressPlaceholderSmall()
        } else {
            if (uiState.orders.isNotEmpty()) {
                UpcomingOrdersList(
                    orders = uiState.orders, 
                    onAction = onUpcomingOrdersAction,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = contentPadding,
                    onOrderAction = onOrderAction
                )
            } else {
                // An empty orders list falls through to here, padded small on top and large below
                // from the theme.
                UpcomingOrdersEmptyState(
                    onAction = onUpcomingOrdersAction,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = PuraTheme.globalDimens.paddingSmall,
                            bottom = PuraTheme.globalDimens.paddingLarge,
                        ),
                    contentPadding = contentPadding,
                    onOrderAction = onOrderAction
                )
            }
        }
    }
}
