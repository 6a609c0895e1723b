/*
 * Shows a product list for swapping the fragrance of an existing subscription purchase and reports
 * the outcome. The screen logs a product-picker view event, initializes the view model with the
 * purchase, and renders a shared shop list whose selection asks the view model to swap to the
 * chosen variant. It watches the view model's UI state: a completed swap fires onProductSwapped
 * and then resets state, and an error opens a dialog.
 */
package com.daldevio.subscriptions.shoplist.swap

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
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.subscriptions.order.PurchaseWithProduct
import com.daldevio.subscriptions.shoplist.ShopListScreen

import org.koin.compose.viewmodel.koinViewModel

import com.daldevio.subscriptions.R
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalytics
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow

@Composable
fun SwapSubscriptionListScreen(
  purchaseWithProduct: PurchaseWithProduct,
  onProductSwapped: () -> Unit,
  onItemClicked: (ShopifyProductData, ProductPickerScreenViewedEvent) -> Unit,
  modifier: Modifier = Modifier,
  selectedId: Long? = null,
  viewModel: SwapSubscriptionListViewModel = koinViewModel(),
) {
  val flow = LocalSubscriptionsFlow.current.asAnalyticsFlow()
  // Built once and kept across recompositions, so the same event goes to onItemClicked and to
  // every button analytics call.
  val event = remember { ProductPickerScreenViewedEvent(flow) }
  AnalyticsScreenLog(
    event,
    LocalAnalytics.current,
  )
  // Re-runs initialize whenever the view model or the purchase changes.
  LaunchedEffect(viewModel, purchaseWithProduct) { viewModel.initialize(purchaseWithProduct.purchase) }
  val uiState by viewModel.uiState.collectAsStateWithLifecycle()
  // Resetting after the callback lets a later swap turn isSwapped true again and re-run this
  // effect; left true, the key would not change.
  LaunchedEffect(uiState.isSwapped) {
    if (uiState.isSwapped) {
      onProductSwapped()
      viewModel.resetUiState()
    }
  }
  ShopListScreen(
    modifier,
    stringResource(R.string.swap_fragrance_title),
    purchaseWithProduct.productData?.title.orEmpty(),
    stringResource(R.string.global_swap),
    true,
    onProductSelected = { product -> viewModel.swapFragrance(product.variantId) },
    onProductDetailsRequested = {
      onItemClicked(it, event)
    },
    onFilterClick = { /* No Op */ },
    searchSessionId = selectedId,
    onButtonTapped = { analyticsEventGenerator ->
      viewModel.logEvent(analyticsEventGenerator(event, mapOf("intent" to SubscriptionProductIntent.SWAP.value)))
    },
    viewModel = viewModel,
  )
  // The dialog stays while error is non-null; both the OK button and dismissal call resetUiState.
  if (uiState.error != null) {
    PuraDialog(
      stringResource(R.string.error_unable_update_order_title),
      stringResource(R.string.error_unable_update_order_message),
      ButtonDetails(stringResource(R.string.global_okay), viewModel::resetUiState),
      null,
      viewModel::resetUiState,
      TextAlign.Start,
    )
  }
}
