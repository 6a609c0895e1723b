/*
 * Compose screen that adds products to a product list, with the product picker drawn by
 * ShopListScreen. The title, action label, subtitle and analytics intent depend on the list type.
 * A chosen product goes to the view model's addItem. The screen then watches the view model's
 * state: a new addedAtMillis calls onListUpdated, and a non-null error shows UiStateEffects with a
 * reset callback. One remembered screen-viewed event is used both for the screen log and as the
 * base of every button-tap event.
 */
package com.daldevio.subscriptions.lists.productlistdetail.additemtolist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ScreenEvents.ProductPickerScreenViewedEvent
import com.daldevio.base.analytics.SubscriptionProductIntent
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.subscriptions.shoplist.ShopListScreen

import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import unnamed.UiStateEffects
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow
import com.daldevio.subscriptions.R

@Composable
fun AddItemToProductListScreen(
    listName: String,
    productListType: ProductListType,
    onItemClicked: (ShopifyProductData) -> Unit,
    onListUpdated: () -> Unit,
    listId: Long,
    modifier: Modifier = Modifier,
    viewModel: AddItemToProductListViewModel
) {
    val flow = LocalSubscriptionsFlow.current.asAnalyticsFlow()
    // The event is remembered so that recomposition keeps the same instance for the screen log and
    // the tap events.
    val event = remember { ProductPickerScreenViewedEvent(flow) }
    AnalyticsScreenLog(event, AnalyticsLocal.current)
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the timestamp, this effect runs again only when the value changes. For example, a
    // change from null to T calls onListUpdated once, a later recomposition with T does nothing,
    // and a change back to null is skipped by the check.
    LaunchedEffect(uiState.value.addedAtMillis) {
        if (uiState.value.addedAtMillis != null) {
            onListUpdated()
        }
    }

    val title = if (productListType == ProductListType.QUEUE) {
        stringResource(id = R.string.add_item_to_queue_title)
    } else {
        stringResource(id = R.string.add_item_to_list_title)
    }
    // As an expression, this when must cover every ProductListType, so a new list type will not
    // compile until it gets an action label.
    val action = when (productListType) {
        ProductListType.QUEUE -> stringResource(id = R.string.add_item_to_queue_action)
        ProductListType.FAVORITES -> stringResource(id = R.string.add_item_to_favorites_action)
        ProductListType.CUSTOM -> stringResource(id = R.string.add_item_to_list_action)
    }
    // Queues show no subtitle, and all other lists show their name.
    val subtitle =
        if (productListType == ProductListType.QUEUE) {
            ""
        } else {
            listName
        }
    // Remembering the method reference per view model keeps the callback the same across
    // recompositions.
    val onAddItem = remember(viewModel) { viewModel::addItem }
    // Filters are hidden and the filter callback does nothing, and the list id is passed as the
    // picker's search session id.
    ShopListScreen(
        modifier = modifier,
        title = title,
        subtitle = subtitle,
        actionButtonText = action,
        hideOneTimePurchaseProducts = false,
        onProductSelected = onAddItem,
        onProductDetailsRequested = onItemClicked,
        onFilterClick = {},
        hideFilters = true,
        searchSessionId = listId,
        onButtonTapped = { analyticsEventGenerator ->
            viewModel.logEvent(
                analyticsEventGenerator(
                    event,
                    mapOf(
                        "intent" to
                                if (productListType == ProductListType.QUEUE) {
                                    // Only queues log ADD_TO_QUEUE, while favourites and custom
                                    // lists both log ADD_TO_LIST.
                                    SubscriptionProductIntent.ADD_TO_QUEUE.value
                                } else {
                                    SubscriptionProductIntent.ADD_TO_LIST.value
                                }
                    )
                )
            )
        },
        viewModel = viewModel
    )

    // This composes only while an error is present, with the reset callback remembered per view
    // model for UiStateEffects.
    uiState.value.error?.let {
        val resetUiState = remember(viewModel) { viewModel::resetUiState }
        UiStateEffects(resetUiState)
    }
}
