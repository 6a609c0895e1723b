/*
 * Renders a subscriptions screen driven by the upcoming-orders view model's screen state. It shows
 * a loading placeholder, a retry placeholder, a single upcoming-orders view, or a two-tab pager
 * with upcoming orders and lists. The entry point wraps the content in the theme and provides a
 * subscriptions-flow composition local, which the content reads to build analytics events.
 * Screen-viewed events go into one remembered state: an effect keyed on it forwards each new
 * non-null value to the caller, and lists taps are logged against that same stored event.
 */
package com.daldevio.subscriptions

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsViewType
import com.daldevio.designsystem.components.PagerWithTabs
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.UnableToLoadContentPlaceholder
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.lists.ProductListsOverviewScreen
import com.daldevio.subscriptions.upcomingorders.UpcomingOrdersScreen
import com.daldevio.subscriptions.upcomingorders.UpcomingOrdersViewModel
import org.koin.compose.viewmodel.koinViewModel
import unnamed.CoordinatorViewModel
import unnamed.PurchaseSelection
import unnamed.SubscriptionsFlowLocal

@Composable
fun SubscriptionsScreen(
    coordinator: CoordinatorViewModel,
    onSubscriptionsAction: (SubscriptionsAction) -> Unit,
    onReportScreenEvent: (DefaultScreenViewedEvent) -> Unit,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues()
) {
    PuraTheme {
        // SubscriptionsContent reads this value through SubscriptionsFlowLocal.current, so every
        // screen-viewed event built below carries NATIVE_SUBSCRIPTIONS converted by
        // asAnalyticsFlow.
        CompositionLocalProvider(
            SubscriptionsFlowLocal provides SubscriptionsFlow.NATIVE_SUBSCRIPTIONS
        ) {
            Box(modifier, contentAlignment = Alignment.TopStart) {
                SubscriptionsContent(coordinator, onSubscriptionsAction, onReportScreenEvent, values)
            }
        }
    }
}

@Composable
private fun SubscriptionsContent(
    coordinator: CoordinatorViewModel,
    onSubscriptionsAction: (SubscriptionsAction) -> Unit,
    onReportScreenEvent: (DefaultScreenViewedEvent) -> Unit,
    values: PaddingValues,
    model: UpcomingOrdersViewModel = koinViewModel()
) {
    // Collection runs only while the lifecycle is at least started, so the when branches below
    // follow the latest state the view model emitted while visible.
    val screenState by model.subscriptionsScreenUiState
        .collectAsStateWithLifecycle()
    val flow = SubscriptionsFlowLocal.current.asAnalyticsFlow()
    // Stays null until one of the branches below sets it; while null nothing is reported and lists
    // taps are not logged.
    var screenEvent by remember { mutableStateOf<DefaultScreenViewedEvent?>(null) }
    // Page index i maps to tabs[i] in enum declaration order, and the pager reads its page count
    // lazily from this list's size.
    val tabs = remember { SubscriptionsTabs.entries }
    val pagerState = rememberPagerState(pageCount = tabs::size)

    // The effect restarts whenever the stored event changes, so reporting happens once per new
    // value rather than on every recomposition.
    LaunchedEffect(screenEvent) {
        screenEvent?.let { onReportScreenEvent.invoke(it) }
    }

    when {
        // Loading is checked first, so any non-loaded state reached below counts as a failure that
        // offers a reload.
        screenState.isLoading -> {
            ProgressPlaceholderSmall(modifier = Modifier.padding(values))
        }
        !screenState.isVisible -> {
            UnableToLoadContentPlaceholder(
                modifier = Modifier.padding(values),
                onRetry = { model.loadOrders() }
            )
        }
        // The lists tab shows only for a customer with a payment method (the state's only lists flag).
        !screenState.isPaymentMethodsFound -> {
            // With the Unit key this runs once each time this branch enters composition, for
            // example again after a reload returns here.
            LaunchedEffect(Unit) {
                screenEvent =
                    SubscriptionScreenViewedEvent(SubscriptionsViewType.UPCOMING_ORDERS, flow)
            }
            UpcomingOrdersScreen(
                onUpcomingOrdersAction = onSubscriptionsAction,
                coordinator = coordinator,
                contentPadding = values,
                viewModel = model
            )
        }
        else -> {
            // Keyed on the current page, so each tab switch stores a new view event, which the
            // effect above then reports.
            LaunchedEffect(pagerState.currentPage) {
                val analyticsEvent = when (tabs[pagerState.currentPage]) {
                    SubscriptionsTabs.UPCOMING_ORDER -> {
                        SubscriptionScreenViewedEvent(
                            SubscriptionsViewType.UPCOMING_ORDERS,
                            flow
                        )
                    }
                    SubscriptionsTabs.LISTS -> {
                        SubscriptionScreenViewedEvent(
                            SubscriptionsViewType.LISTS,
                            flow
                        )
                    }
                }
                screenEvent = analyticsEvent
            }

            // Scrolling is disabled, so pages change only through tab selection;
            // beyondViewportPageCount of 1 keeps the neighbouring page composed, which with two
            // tabs keeps both screens alive.
            PagerWithTabs(
                tabs = tabs.map { stringResource(it.titleRes) },
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                pageContentPadding = PaddingValues(horizontal = PuraTheme.globalDimens.paddingNormal),
                beyondViewportPageCount = 1,
                userScrollEnabled = false,
                key = { it }
            ) {
                // The page index picks the tab; both branches share the same view model, so
                // upcoming-orders data loaded here is the same data the single-view branch shows.
                when (tabs[it]) {
                    SubscriptionsTabs.UPCOMING_ORDER -> {
                        UpcomingOrdersScreen(
                            onUpcomingOrdersAction = onSubscriptionsAction,
                            coordinator = coordinator,
                            contentPadding = values,
                            viewModel = model
                        )
                    }
                    SubscriptionsTabs.LISTS -> {
                        ProductListsOverviewScreen(
                            firstUpcomingOrder = screenState.latestOrderItem,
                            onListsAction = { onSubscriptionsAction(SubscriptionsAction.Lists(it)) },
                            coordinator = coordinator,
                            values = values,
                            trackTap = { logListsEvent(screenEvent, model, it) }
                        )
                    }
                }
            }
        }
    }
}

private fun logUpcomingOrdersEvent(
    screenEvent: DefaultScreenViewedEvent?,
    model: UpcomingOrdersViewModel,
    analyticsEventGenerator: ((DefaultScreenViewedEvent, PurchaseSelection?) -> AnalyticsEvent)
) {
    screenEvent?.let {
        val analyticsEvent = analyticsEventGenerator.invoke(it, null)
        model.logEvent(analyticsEvent)
    }
}

/**
 * Builds an event from the stored screen-viewed event with a null extras map and logs it through
 * the view model; when no screen event exists yet the generator is never called.
 */
private fun logListsEvent(
    screenEvent: DefaultScreenViewedEvent?,
    model: UpcomingOrdersViewModel,
    analyticsEventGenerator: ((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent)
) {
    screenEvent?.let {
        val analyticsEvent = analyticsEventGenerator.invoke(it, null)
        model.logEvent(analyticsEvent)
    }
}
