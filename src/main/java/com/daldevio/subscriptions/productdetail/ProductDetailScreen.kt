/*
 * Shows a product's details with a single primary action whose label, analytics intent and outcome
 * all depend on the kind of source in the sheet parameters. ProductDetailScreen works out the
 * button title, the purchase option and the analytics intent from that source. It logs a screen
 * view and watches the view model's UI state, showing a dialog on error. It then hands rendering
 * to ProductDetailScreenContent, which holds the user's option choice and dispatches the matching
 * ViewAction when the button is tapped. Each tap first goes through logAnalyticsEvent, so a
 * button-tap event is logged before the action runs.
 */
package com.daldevio.subscriptions.productdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.ProductDetailsScreenViewedEvent
import com.daldevio.base.analytics.SubscriptionProductIntent
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.cooperativeSlideDownToClose
import com.daldevio.subscriptions.lists.productlistdetail.NoUpcomingOrderException

import org.koin.compose.viewmodel.koinViewModel

import unnamed.ProductDetail
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalytics
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow
import com.daldevio.subscriptions.R
import unnamed.UiStateEffects
import unnamed.ProductHeader
import unnamed.ProductPrice
import unnamed.PurchaseOptionSelector
import unnamed.ScentNotesContent
import unnamed.ProductDetailPrimaryButton

/**
 * Entry point for the detail screen; option is only the starting purchase option, and a Swap
 * source forces SWAP regardless of it.
 */
@Composable
internal fun ProductDetailScreen(
    productDetail: ProductDetail,
    config: ProductDetailSheetParams,
    modifier: Modifier = Modifier,
    onClose: () -> Unit = {},
    onBack: (() -> Unit)? = null,
    onAction: () -> Unit = {},
    option: ProductPurchaseOption = ProductPurchaseOption.SUBSCRIPTION,
    viewModel: ProductDetailViewModel = koinViewModel()
) {
    val subscriptionsFlow = LocalSubscriptionsFlow.current
    // A caller-supplied text wins; otherwise the label comes from the source type, e.g. an
    // AddToCart source gives the add-to-cart string.
    val title = config.text ?: getDefaultButtonText(source = config.source)
    val isSwap = config.source is ProductDetailViewState.Swap
    // This value drives the rendered option and selector visibility, while parsedOption below
    // feeds only the analytics intent.
    val mutableOption: ProductPurchaseOption = if (isSwap) ProductPurchaseOption.SWAP else option
    // A sold-out product cannot start as a subscription, so SUBSCRIPTION becomes ONE_TIME here;
    // ONE_TIME or SWAP pass through unchanged.
    val parsedOption = if (option == ProductPurchaseOption.SUBSCRIPTION && productDetail.isSoldOut) {
        ProductPurchaseOption.ONE_TIME
    } else {
        option
    }
    // Recomputed only when parsedOption or the source changes; the source type decides first, and
    // only a ProductDetailSource falls through to the option. Example: a sold-out product with
    // SUBSCRIPTION and a ProductDetailSource gives ONE_TIME, so the intent is ADD_TO_ORDER.
    val intent = remember(parsedOption, config.source) {
        when (config.source) {
            is ProductDetailViewState.AddToCart -> SubscriptionProductIntent.ADD_TO_ORDER
            is ProductDetailViewState.Swap -> SubscriptionProductIntent.SWAP
            is ProductDetailViewState.ListAdd -> {
                // A list add aimed at the QUEUE list type is reported as ADD_TO_QUEUE; any other
                // list type is reported as ADD_TO_LIST.
                when (config.source.listType) {
                    ProductListType.QUEUE -> SubscriptionProductIntent.ADD_TO_QUEUE
                    else -> SubscriptionProductIntent.ADD_TO_LIST
                }
            }

            else -> when (parsedOption) {
                ProductPurchaseOption.SUBSCRIPTION -> SubscriptionProductIntent.SUBSCRIBE
                ProductPurchaseOption.ONE_TIME -> SubscriptionProductIntent.ADD_TO_ORDER
                ProductPurchaseOption.SWAP -> SubscriptionProductIntent.SWAP
                else -> SubscriptionProductIntent.ADD_TO_ORDER
            }
        }
    }
    val analyticsFlow = subscriptionsFlow.asAnalyticsFlow()
    // Remembered without keys, so the event keeps the analytics flow read on first composition
    // even if the local later changes.
    val defaultEvent = remember { ProductDetailsScreenViewedEvent(analyticsFlow) }
    // Logs the screen-view event against the current lifecycle owner.
    AnalyticsScreenLog(
        screenEvent = defaultEvent,
        lifecycleOwner = LocalAnalytics.current
    )
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Restarts on every new uiState value; only a Success value fires the onShown callback and
    // then sends Reset to the view model.
    LaunchedEffect(uiState) {
        if (uiState is UiState.Success) {
            config.onShown?.invoke()
            viewModel.dispatcherViewAction(ViewAction.Reset)
        }
    }

    // A Loading state is passed as isSubscribed, which becomes the primary button's loading flag.
    // The selector appears only when swap is enabled and the product is not sold out.
    ProductDetailScreenContent(
        modifier = modifier,
        productDetail = productDetail,
        title = title,
        onClose = onClose,
        onBack = onBack,
        onProductSelected = config.onProductSelected,
        onAction = onAction,
        isSubscribed = uiState is UiState.Loading,
        option = mutableOption,
        showSwap = config.isSwapEnabled && !productDetail.isSoldOut,
        onViewAction = viewModel::dispatcherViewAction,
        config = config,
        onTap = { analyticsEventGenerator ->
            logAnalyticsEvent(defaultEvent, productDetail, intent, viewModel, analyticsEventGenerator)
        }
    )
    // Drawn after the content, so the error dialog sits above it; dismissing it calls
    // resetUiState.
    if (uiState is UiState.Error) {
        // A missing upcoming order gets its own title and body; every other error uses the default
        // dialog text.
        if ((uiState as UiState.Error).throwable is NoUpcomingOrderException) {
            UiStateEffects(
                onDismiss = viewModel::resetUiState,
                title = stringResource(R.string.product_list_detail_error_no_order_title),
                body = stringResource(R.string.product_list_detail_error_no_order_body)

            )
        } else {
            UiStateEffects(
                onDismiss = viewModel::resetUiState
            )
        }
    }
}

/**
 * The when is used as an expression with no else, so each ProductDetailViewState subtype needs its
 * own branch here.
 */
@Composable
fun getDefaultButtonText(source: ProductDetailViewState) =
    when (source) {
        is ProductDetailViewState.ProductDetailSource -> stringResource(R.string.add_fragrance_subscribe_action)
        is ProductDetailViewState.AddToCart -> stringResource(R.string.add_item_add_to_cart)
        is ProductDetailViewState.Swap -> stringResource(R.string.global_swap)
        is ProductDetailViewState.ListAdd -> stringResource(R.string.add_item_to_list_action)
    }

/**
 * Stateless apart from the selected option; all side effects leave through onProductSelected,
 * onViewAction and onTap.
 */
@Composable
@Suppress("LongMethod", "LongParameterList")
private fun ProductDetailScreenContent(
    modifier: Modifier = Modifier,
    productDetail: ProductDetail,
    title: String,
    onClose: () -> Unit = {},
    onBack: (() -> Unit)? = null,
    onProductSelected: ((ProductDetail, ProductPurchaseOption) -> Unit)? = null,
    onAction: () -> Unit = {},
    isSubscribed: Boolean,
    option: ProductPurchaseOption,
    showSwap: Boolean,
    onViewAction: (ViewAction) -> Unit,
    config: ProductDetailSheetParams,
    onTap: (((DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent) -> Unit)? = null
) {
    // Seeded once from option; later changes to option do not reset a choice the user already
    // made.
    var selectedOption by remember { mutableStateOf(option) }
    val productScrollState = rememberScrollState()
    // Outside list adds, choosing SUBSCRIPTION always shows the subscribe label, and any other
    // option shows title. Example: a cart source with SUBSCRIPTION selected shows the subscribe
    // string, and switching to ONE_TIME shows the add-to-cart title.
    val buttonText =
        if (config.source is ProductDetailViewState.ListAdd || selectedOption != ProductPurchaseOption.SUBSCRIPTION) title else stringResource(R.string.add_fragrance_subscribe_action)
    Column(
        modifier = modifier.fillMaxSize(),
    ) {
        // weight(1f) gives the scrolling area all height left after the primary button, which
        // keeps the button pinned at the bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
        ) {
            // The slide-down-to-close gesture and verticalScroll share one scroll state, so both
            // work from the same scroll position.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .cooperativeSlideDownToClose(
                        scrollState = productScrollState,
                        onCloseDragDetected = onClose
                    )
                    .verticalScroll(productScrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The third argument joins the name and brand with a space.
                ProductHeader(
                    productDetail.images,
                    Modifier.fillMaxWidth(),
                    "${productDetail.name} ${productDetail.brand}"
                )
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(PuraTheme.globalDimens.paddingLarge)
                ) {
                    ProductPrice(
                        productDetail = productDetail,
                        option = selectedOption
                    )
                    // Checks the incoming option, not selectedOption, so a Swap source never shows
                    // the selector.
                    if (option != ProductPurchaseOption.SWAP && showSwap) {
                        PurchaseOptionSelector(
                            selectedOption,
                            { newOption -> selectedOption = newOption },
                            onAction,
                            productDetail.discount,
                            Modifier.padding(
                                top = PuraTheme.globalDimens.paddingNormal,
                                bottom = PuraTheme.globalDimens.paddingLarge
                            )
                        )
                    }
                    // The scent-notes section is left out entirely when there are no notes, and
                    // starts expanded when there are.
                    if (!productDetail.scentNotes.isEmpty()) {
                        ProductDetailExpandableSection(
                            title = stringResource(id = R.string.scent_notes_label),
                            initiallyExpanded = true,
                            content = {
                                ScentNotesContent(
                                    productDetail.scentNotes,
                                    Modifier.padding(top = PuraTheme.globalDimens.paddingSmall)
                                )
                            }
                        )
                    }
                }
            }
            // The back button exists only when onBack is given; it is placed last in the Box, so
            // it draws on top of the scrolling content.
            onBack?.let { onBackTapped ->
                val backButtonContentDescription =
                    stringResource(R.string.cd_global_btn_back)
                Box(
                    modifier = Modifier
                        .clickable(onClick = onBackTapped)
                        .padding(
                            start = PuraTheme.globalDimens.paddingNormal,
                            top = PuraTheme.globalDimens.padding27
                        )
                        .size(PuraTheme.globalDimens.size40)
                        .semantics {
                            // The Box carries the button role and the spoken label, which is why
                            // the icon below has a null content description.
                            role = Role.Button
                            contentDescription = backButtonContentDescription

                        }
                ) {
                    Icon(
                        painterResource(id = R.drawable.ic_chevron_left_24),
                        contentDescription = null,
                    )
                }
            }
        }
        // Every tap first hands onTap a factory that wraps the screen event and property map into
        // a DefaultButtonTappedEvent with the current button text. If onTap is null, nothing is
        // logged.
        ProductDetailPrimaryButton(
            text = buttonText,
            onClick = {
                onTap?.invoke { analyticsEvent, map ->
                    DefaultButtonTappedEvent(
                        source = analyticsEvent,
                        buttonText = buttonText,
                        customProperties = map
                    )
                }
                // A selection handler from the config replaces the default view action.
                if (onProductSelected != null) {
                    onProductSelected(productDetail, selectedOption)
                } else {
                    // The source types are matched here to build the ViewAction, each carrying the
                    // fields its source holds.
                    when (config.source) {
                        is ProductDetailViewState.AddToCart -> {
                            onViewAction(ViewAction.AddToCart(productDetail))
                        }

                        is ProductDetailViewState.ListAdd -> {
                            onViewAction(
                                ViewAction.AddToProductList(
                                    product = productDetail,
                                    listId = config.source.id,
                                    listName = config.source.listName,
                                    listType = config.source.listType
                                )
                            )
                        }

                        is ProductDetailViewState.Swap -> {
                            onViewAction(
                                ViewAction.SwapProduct(
                                    product = productDetail,
                                    purchase = config.source.purchase
                                )
                            )
                        }

                        is ProductDetailViewState.ProductDetailSource -> {
                            // Only the purchase path passes the user's current selection along
                            // with the order from the source.
                            onViewAction(
                                ViewAction.PurchaseProduct(
                                    productDetail,
                                    config.source.order,
                                    selectedOption
                                )
                            )
                        }
                    }
                }
            },
            isLoading = isSubscribed
        )
    }
}

/**
 * Builds the shared analytics properties and lets the caller's generator turn them into the final
 * event, which the view model then logs.
 */
private fun logAnalyticsEvent(
    event: ProductDetailsScreenViewedEvent,
    productDetail: ProductDetail,
    intent: SubscriptionProductIntent,
    model: ProductDetailViewModel,
    analyticsEventGenerator: (DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent,
) {
    // IDs that do not parse as integers are sent as -1, e.g. productVariantId "42" becomes 42 and
    // "abc" becomes -1; intent adds the enum's value.
    model.logEvent(
        analyticsEventGenerator(
            event, mapOf(
                "product_variant_id" to (productDetail.productVariantId.toIntOrNull()
                    ?: -1),
                "product_id" to (productDetail.productId.toIntOrNull()
                    ?: -1),
                "intent" to intent.value,
            )
        )
    )
}
