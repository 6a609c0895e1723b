/*
 * Builds the screen for managing one item of an order: a product image, a product card with
 * quantity, a swap or remove button, a queue toggle and banner, an unsubscribe link and an error
 * snackbar. ManageOrderItemScreen asks the view model to load data whenever its inputs change,
 * collects the view model's two state flows, and forwards its update events to the caller. It
 * renders ManageOrderItemScreenContent only once a Content state with product data exists. The
 * content keeps local copies of quantity, queue toggle and favorite so taps show at once, and it
 * reports every change back through callbacks. Analytics flow through one logEvent lambda, which
 * exists only for subscriptions and attaches the order and purchase ids to each event.
 */
package com.daldevio.subscriptions.orderitem

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ChangeSubscriptionQuantityTapped
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.EditSubscriptionQueueToggleTapped
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsEditSubscriptionSheetViewedEvent
import com.daldevio.base.utility.contentDescription
import com.daldevio.baseui.utility.formatCurrency as formatCurrencyDefaultLocale
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.ProductItemCard
import com.daldevio.designsystem.components.PuraSnackbar
import com.daldevio.designsystem.components.SwitchWithLoadingNew
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.shimmer.createShimmerBrush
import com.daldevio.designsystem.components.shimmer.rememberShimmerAnimationState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.order.PurchaseWithProduct
import org.koin.compose.viewmodel.koinViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalytics
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow
import unnamed.QueueSectionUiState

/**
 * Draws nothing until uiState is ManageOrderItemUiState.Content with non-null
 * purchaseData.productData. Passing null for a callback hides the UI it drives in the content: the
 * favorite button, the queue banner or the unsubscribe link. A null onSwapFragrance leaves the
 * button tappable, but the tap then only logs.
 */
@Composable
fun ManageOrderItemScreen(
    onSwapFragrance: (() -> Unit)? = null,
    onOrderEvent: ((ManageOrderItemEvent) -> Unit)? = null,
    onFavoriteChanged: ((isFavorite: Boolean) -> Unit)? = null,
    onViewQueue: ((ProductListInfoDto) -> Unit)? = null,
    onUnsubscribe: (() -> Unit)? = null,
    onProductRemoved: (() -> Unit)? = null,
    purchaseData: PurchaseWithProduct,
    purchaseOption: ProductPurchaseOption,
    orderId: String,
    isQueueEnabledForCustomer: Boolean = false,
    viewModel: ManageOrderItemViewModel = koinViewModel()
) {

    // Selects the subscription layout and is the only condition under which the screen-view event
    // and per-button analytics are set up.
    val isRenewScreen = purchaseOption == ProductPurchaseOption.SUBSCRIPTION

    // Stays null for non-subscription options, which makes logEvent null below, so no button taps
    // are logged on those screens.
    var screenEvent: SubscriptionsEditSubscriptionSheetViewedEvent? = null

    if (isRenewScreen) {
        val flow = LocalSubscriptionsFlow.current.asAnalyticsFlow()
        // Has no remember keys, so the event is built once with the flow read on first
        // composition; a later change in the flow local does not replace it.
        screenEvent = remember {
            SubscriptionsEditSubscriptionSheetViewedEvent(flow)
        }
        // The second argument is the lifecycle owner, imported under the alias LocalAnalytics.
        AnalyticsScreenLog(screenEvent, LocalAnalytics.current)
    }

    // Restarts whenever purchaseOption, purchaseData or orderId changes by equality, dispatching a
    // fresh LoadInitialData; on first composition it runs once.
    LaunchedEffect(
        purchaseOption,
        purchaseData,
        orderId
    ) {
        viewModel.dispatcherViewAction(
            ViewAction.LoadInitialData(
                purchaseData,
                purchaseOption,
                orderId
            )
        )
    }

    val queueState by viewModel.queueSectionUiState.collectAsStateWithLifecycle()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Is null for every state other than Content, and in that case the body below renders nothing.
    val content = uiState as? ManageOrderItemUiState.Content

    // Keyed on the removed flag. After notifying the caller, the flag is reset so a later removal
    // changes the key again. Example: the flag goes false→true, the effect runs and calls
    // onProductRemoved, then the reset sets it back to false; that relaunch does nothing. Without
    // the reset the key would stay true and a second removal would not relaunch.
    LaunchedEffect(content?.isPurchaseRemoved) {
        if (content != null && content.isPurchaseRemoved) {
            onProductRemoved?.invoke()
            viewModel.dispatcherViewAction(ViewAction.ResetPurchaseRemoved)
        }
    }

    if (onOrderEvent != null) {

        // Keyed on the view model, so collection survives recompositions and restarts only when
        // the view model instance changes; it is installed only when a caller wants the events.
        LaunchedEffect(viewModel) {
            viewModel.onUpdateEvent.collect { uiEvent ->
                onOrderEvent(uiEvent)
            }
        }
    }

    // The takeIf guarantees both purchaseData and its productData are non-null, and the !!
    // dereferences below depend on that.
    val state = content?.takeIf { it.purchaseData?.productData != null }

    if (state != null) {
        // BottomCenter alignment lets the error snackbar overlay the bottom of the content instead
        // of being stacked under it.
        Box(
            contentAlignment = Alignment.BottomCenter
        ) {
            // logEvent hands each generator the screen event plus a map of charge_id and
            // subscription_id, each parsed to Int. A non-numeric id becomes -1, for example
            // orderId "4812" gives 4812 and "abc" gives -1.
            ManageOrderItemScreenContent(
                data = state.purchaseData!!.productData!!,
                queueSection = queueState,
                option = state.purchaseOption,
                logEvent = if (screenEvent != null) {
                    { analyticsEventGenerator ->
                        viewModel.logEvent(
                            analyticsEventGenerator(
                                screenEvent,
                                mapOf(
                                    "charge_id" to (state.orderId.toIntOrNull() ?: -1),
                                    "subscription_id" to (state.purchaseData!!.purchase.id.toIntOrNull() ?: -1)
                                )
                            )
                        )
                    }
                } else {
                    // With no screen event the content receives null, and every logEvent?.invoke
                    // there becomes a no-op.
                    null
                },
                onQuantityChanged = { quantity ->

                    viewModel.dispatcherViewAction(ViewAction.QuantityChanged(quantity))

                },
                onRemoveOneTimePurchaseTapped = {

                    viewModel.dispatcherViewAction(ViewAction.RemoveOneTimePurchaseAction)

                },
                onQueueStatusChanged = { isOn ->

                    viewModel.dispatcherViewAction(ViewAction.QueueStatusChanged(state.purchaseData!!.purchase.id, isOn))

                },
                onSwapFragrance = onSwapFragrance,
                onFavoriteChanged = onFavoriteChanged,
                onViewQueue = onViewQueue,
                onUnsubscribe = onUnsubscribe,
                isQueueEnabledForCustomer = isQueueEnabledForCustomer
            )

            // Only the presence of errorMessage is used. The text shown is always the fixed
            // swap_fragrance_error_snackbar_message resource, not the error value itself.
            if (queueState.queueSettings.errorMessage != null) {

                val message = stringResource(id = R.string.swap_fragrance_error_snackbar_message)

                // Keying on the error value means each distinct error yields a new SnackbarData
                // object, while recompositions with the same error reuse one.
                val data = remember(
                    viewModel,
                    queueState.queueSettings.errorMessage,
                    message
                ) {

                    // Calling dismiss() on this data dispatches ResetQueueToggleError, which
                    // clears the error and removes the snackbar from composition.
                    createErrorSnackbarData(
                        messageText = message,
                        onDismiss = {
                            viewModel.dispatcherViewAction(ViewAction.ResetQueueToggleError)
                        }
                    )

                }

                PuraSnackbar(
                    data,
                    ImageVector.vectorResource(id = R.drawable.ic_status_warning),
                    PuraTheme.globalDimens.puraSnackbarIconSizeLarge,
                    PuraTheme.globalDimens.padding48
                )

            }

        }


    }
}


/**
 * Renders from its arguments plus three pieces of local UI state: quantity, queue toggle and
 * favorite. A null option compares unequal to SUBSCRIPTION and so gets the one-time layout.
 * isLoading disables the main button and swaps its label for a progress indicator. logEvent takes
 * a generator that turns the screen event and id map into an AnalyticsEvent, so callers without
 * analytics can pass null.
 */
@Composable
fun ManageOrderItemScreenContent(
    data: ShopifyProductData,
    queueSection: QueueSectionUiState,
    onQuantityChanged: ((Int) -> Unit)? = null,
    onSwapFragrance: (() -> Unit)? = null,
    onRemoveOneTimePurchaseTapped: (() -> Unit)? = null,
    onQueueStatusChanged: ((isOn: Boolean) -> Unit)? = null,
    onFavoriteChanged: ((isFavorite: Boolean) -> Unit)? = null,
    onViewQueue: ((ProductListInfoDto) -> Unit)? = null,
    onUnsubscribe: (() -> Unit)? = null,
    isLoading: Boolean = false,
    option: ProductPurchaseOption? = ProductPurchaseOption.SUBSCRIPTION,
    logEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
    isQueueEnabledForCustomer: Boolean = false
) {
    // Local copy so the card updates the moment the user taps, before the upstream data arrives.
    // Keying on data.quantity resets it when the source changes. Example: data.quantity is 2 and
    // the user taps to 3, so the local value is 3; if upstream then emits 3, the key changes and
    // the state is rebuilt with 3; if upstream stays 2, the local 3 remains.
    var quantity by remember(data.quantity) {

        mutableIntStateOf(
            value = data.quantity
        )

    }
    // Same optimistic pattern as quantity: the switch flips at once and is re-seeded whenever the
    // view model's isQueueEnabled value changes.
    var isQueueEnabled by remember(queueSection.queueSettings.isQueueEnabled) {

        mutableStateOf(
            value = queueSection.queueSettings.isQueueEnabled
        )

    }

    // Always starts false on entering composition and is never read from data, so it reflects only
    // taps made while this composable is shown.
    var isFavorite by remember { mutableStateOf(false) }

    val isSubscription = option == ProductPurchaseOption.SUBSCRIPTION

    // The same button either swaps the fragrance for a subscription or removes a one-time
    // purchase; the label and accessibility text are chosen together.
    val (swapButtonText, swapButtonContentDescription) = if (isSubscription) {
        stringResource(id = R.string.swap_fragrance_swap_button) to
                stringResource(id = R.string.cd_swap_fragrance_button)
    } else {
        stringResource(id = R.string.remove_one_time_purchase) to
                stringResource(id = R.string.cd_remove_one_time_purchase_button)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(PuraTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Used for both placeholder and error, so a slow or failed image load shows the same flat
        // color block.
        val imagePlaceholder = ColorPainter(colorResource(id = R.color.white_smoke))

        val (price, compareAtPrice) = getPrices(data, isSubscription)

        // Decorative header image with a fixed height, cropped to fill the width. It sits outside
        // the scrolling column, so it stays put while the rest scrolls.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(data.backgroundImage())
                .crossfade(true)
                .build(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(
                    dimensionResource(id = R.dimen.swap_fragrance_top_image_height)
                ),
            placeholder = imagePlaceholder,
            error = imagePlaceholder,
            contentScale = ContentScale.Crop
        )
        // Only this inner column scrolls. Horizontal and top padding are applied after
        // verticalScroll, so they lie inside the scrolled content.
        Column(
            modifier = Modifier
                .verticalScroll(
                    state = rememberScrollState()
                )
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                .padding(
                    top = PuraTheme.globalDimens.paddingLarge
                )
        ) {

            // Quantity can only be changed for subscriptions
            val onQuantityChange: ((Int) -> Unit)? = if (isSubscription && onQuantityChanged != null) {
                { newQuantity ->
                    logEvent?.invoke { screenEvent, map ->
                        ChangeSubscriptionQuantityTapped(screenEvent, quantity, null, map)
                    }

                    // The analytics event above is built before this assignment, so
                    // ChangeSubscriptionQuantityTapped receives the previous quantity; going from
                    // 2 to 3 logs 2.
                    quantity = newQuantity

                    onQuantityChanged(newQuantity)
                }
            } else {
                // Passing null to the card when the item is not a subscription or no callback was
                // given means no quantity change can reach the view model.
                null
            }

            // The trailing lambda is the card's extra slot, used here only for the favorite
            // button.
            ProductItemCard(
                data.largeImgUrl,
                data.title,
                data.brand,
                price,
                compareAtPrice,
                quantity,
                onQuantityChange
            ) {
                if (onFavoriteChanged != null) {
                    // Flips local state first, then reports the new value, so the callback always
                    // gets the value now shown.
                    FavoriteButton(
                        isFavorite = isFavorite,
                        onAction = {
                            isFavorite = !isFavorite
                            onFavoriteChanged(isFavorite)
                        }
                    )
                }
            }

            Spacer(
                modifier = Modifier.height(
                    height = PuraTheme.globalDimens.paddingLarge
                )
            )

            // Subscriptions log the tap with the button's label before swapping. One-time
            // purchases pass the removal callback through without logging.
            val onSwapButtonClick: (() -> Unit)? = if (isSubscription) {
                {
                    logEvent?.invoke { screenName, map ->
                        DefaultButtonTappedEvent(screenName, swapButtonText, map)
                    }
                    onSwapFragrance?.invoke()
                }
            } else {
                onRemoveOneTimePurchaseTapped
            }

            // A null handler falls back to a no-op lambda. The button is disabled while isLoading
            // is true.
            OutlinedButton(
                onSwapButtonClick ?: {},
                Modifier
                    .fillMaxWidth()
                    .contentDescription(swapButtonContentDescription),
                ButtonSize.Medium(),
                0.dp,
                !isLoading
            ) {

                // The color argument is black at half opacity.
                ButtonTextOrProgressIndicator(
                    swapButtonText,
                    isLoading,
                    colorResource(id = R.color.pura_black_filled).copy(alpha = 0.5f)
                )
            }

            // The toggle section appears only for subscriptions when isQueueEnabledForCustomer is
            // false; in that case the spacer at the end is added even if no toggle callback
            // exists.
            if (isSubscription && !isQueueEnabledForCustomer) {
                if (onQueueStatusChanged != null) {
                    Spacer(modifier = Modifier.height(
                        height = PuraTheme.globalDimens.paddingLarge
                    ))
                    // The tap is logged with subscription_id taken from the map, or -1 if it is
                    // absent or not an Int. Local state is then set optimistically before the view
                    // model is told. The switch shows loading while either the settings update or
                    // the toggle status load is in progress.
                    QueueControlToggle(
                        isChecked = isQueueEnabled,
                        onQueueStatusChanged = { isOn ->
                            logEvent?.invoke { screenEvent, map ->
                                EditSubscriptionQueueToggleTapped(
                                    screenEvent,
                                    map?.get("subscription_id") as? Int ?: -1,
                                    isOn
                                )
                            }

                            isQueueEnabled = isOn

                            onQueueStatusChanged(isOn)
                        },
                        isLoading = queueSection.queueSettings.isBeingUpdated || queueSection.queueToggleStatus.isLoading
                    )
                }
                Spacer(modifier = Modifier.height(
                    height = PuraTheme.globalDimens.paddingNormal
                ))
            }

            // The banner appears only when a queue navigation callback exists. The shimmer
            // replaces it while the toggle status is loading.
            if (onViewQueue != null) {
                if (queueSection.queueToggleStatus.isLoading) {
                    QueueInfoBannerShimmer()
                } else {
                    // Navigation happens only if productListInfo is present; otherwise tapping the
                    // action row logs but does nothing else.
                    QueueInfoBanner(
                        queueStatus = queueSection.queueToggleStatus.bannerState,
                        onViewQueue = {
                            queueSection.queueToggleStatus.productListInfo?.let { productListInfo ->
                                onViewQueue(productListInfo)
                            }
                        },
                        logEvent = logEvent
                    )
                }
            }

            // The unsubscribe link is limited to subscriptions with a handler. It logs the tap
            // with the visible label before calling the handler.
            if (isSubscription && onUnsubscribe != null) {
                Spacer(modifier = Modifier.height(
                    height = PuraTheme.globalDimens.paddingNormal
                ))

                val unsubscribeText = stringResource(id = R.string.swap_fragrance_unsubscribe_button_text)

                TextButton(
                    {
                        logEvent?.invoke { screenEvent, map ->
                            DefaultButtonTappedEvent(screenEvent, unsubscribeText, map)
                        }
                        onUnsubscribe()
                    },
                    Modifier
                        .align(Alignment.Start)
                        .contentDescription(stringResource(id = R.string.cd_swap_fragrance_unsubscribe_button)),
                    ButtonSize.Medium(true),
                    0.dp,
                    contentPadding = PaddingValues(0.dp)
                ) {
                    UnderlinedButtonTextNew(unsubscribeText)
                }
            }

            // Bottom spacing so the last control is not flush with the sheet edge when scrolled to
            // the end.
            Spacer(
                modifier = Modifier.height(
                    height = PuraTheme.globalDimens.padding40
                )
            )
            }

    }

}


/**
 * Stateless heart icon: the filled or outline drawable follows isFavorite, while the accessibility
 * text is the same in both states.
 */
@Composable
private fun FavoriteButton(
    isFavorite: Boolean,
    onAction: () -> Unit
) {
    IconButton(
        modifier = Modifier
            .height(
                height = PuraTheme.globalDimens.smallIcon
            ),

        onClick = onAction
    ) {
        val painter = painterResource(
            id = if (isFavorite) {
                R.drawable.ic_heart_filled_24
            } else {
                R.drawable.ic_heart_24
            }
        )

        val contentDescription = stringResource(id = R.string.cd_add_to_favorites_button)

        Icon(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier.size(PuraTheme.globalDimens.smallIcon),
            tint = PuraTheme.colors.textPrimary
        )
    }
}

/**
 * Label on the left and switch on the right. The switch gets its content description through
 * semantics because it is passed as a modifier.
 */
@Composable
private fun QueueControlToggle(
    isChecked: Boolean,
    onQueueStatusChanged: (isOn: Boolean) -> Unit,
    isLoading: Boolean = false
) {

    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Text(
            text = stringResource(R.string.swap_fragrance_enable_queue_toggle_label),
            style = PuraTheme.typography.bodySemiBold,
        )

        val queueToggleDescription = stringResource(R.string.cd_swap_fragrance_enable_queue_toggle)

        SwitchWithLoadingNew(
            isChecked,
            isLoading,
            onQueueStatusChanged,
            Modifier.semantics {
                this.contentDescription = queueToggleDescription

            }
        )

    }

}

/**
 * Rounded grey card. animateContentSize animates height changes, for example when the warning row
 * appears or disappears as the state changes. Background is applied before padding so the color
 * covers the padded area. The warning appears only for EmptyQueue and NotNextUp.
 */
@Composable
private fun QueueInfoBanner(
    queueStatus: QueueBannerState?,
    onViewQueue: () -> Unit,
    logEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                colorResource(id = R.color.white_smoke),
                RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge)
            )
            .animateContentSize()
            .padding(PuraTheme.globalDimens.paddingNormal)
    ) {
        Column {
            if (queueStatus is QueueBannerState.EmptyQueue || queueStatus is QueueBannerState.NotNextUp) {
                QueueWarning(queueStatus)
                Spacer(
                    modifier = Modifier.height(
                        height = PuraTheme.globalDimens.paddingSmallPlus
                    )
                )
            }

            QueueDescription(queueStatus)

            Spacer(
                modifier = Modifier.height(
                    height = PuraTheme.globalDimens.paddingNormal
                )
            )

            QueueActionRow(queueStatus, onViewQueue, logEvent)
        }
    }
}

/**
 * Loading placeholder with the same outer shape as the queue banner. One wide bar stands in for
 * the description, and a short bar plus a square stand in for the action row, so the layout shifts
 * little when real content arrives.
 */
@Composable
private fun QueueInfoBannerShimmer() {
    val shimmerAnimationState = rememberShimmerAnimationState(300, true)
    val brush = createShimmerBrush(
        colorResource(id = R.color.grey_pebble),
        colorResource(id = R.color.white),
        animationState = shimmerAnimationState
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                colorResource(id = R.color.white_smoke),
                RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge)
            )
            .padding(PuraTheme.globalDimens.paddingNormal)
    ) {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(PuraTheme.globalDimens.padding40)
                    .background(brush, RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall))
            )

            Spacer(
                modifier = Modifier.height(
                    height = PuraTheme.globalDimens.paddingNormal
                )
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .background(brush, RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall))
                        .height(PuraTheme.globalDimens.paddingLarge)
                        .fillMaxWidth(0.3f)
                )
                Box(
                    modifier = Modifier
                        .size(PuraTheme.globalDimens.smallIcon)
                        .background(brush, RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall))
                )
            }
        }
    }
}

@Composable
private fun QueueWarning(queueStatus: QueueBannerState?) {
    // Only EmptyQueue gets the empty text. Every other value, in practice NotNextUp given the
    // caller's check, gets the not-enough-fragrances text.
    val warningText = if (queueStatus is QueueBannerState.EmptyQueue) {
        stringResource(id = R.string.swap_fragrance_queue_enabled_empty_warning)
    } else {
        stringResource(id = R.string.swap_fragrance_queue_enabled_not_enough_fragrances_warning)
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative icon pinned to the top, so it lines up with the first line when the
            // warning text wraps.
            Icon(
                painter = painterResource(id = R.drawable.ic_vial_skeleton),
                contentDescription = null,
                modifier = Modifier
                    .size(PuraTheme.globalDimens.smallIcon)
                    .align(Alignment.Top)
            )

            Spacer(
                modifier = Modifier.width(
                    width = PuraTheme.globalDimens.paddingSmall
                )
            )

            Text(
                text = warningText,
                style = PuraTheme.typography.body.copy(
                    color = colorResource(id = R.color.system_firmware)
                )
            )
        }
    }
}

@Composable
private fun QueueDescription(queueStatus: QueueBannerState?) {
    // This when has no else branch, so adding a QueueBannerState subtype will not compile until a
    // branch is added here.
    val description = when (queueStatus) {
        is QueueBannerState.NextUp -> stringResource(
            R.string.swap_fragrance_queue_enabled_ship_next_description,
            queueStatus.title
        )
        is QueueBannerState.EmptyQueue -> stringResource(R.string.swap_fragrance_queue_enabled_empty_description)
        is QueueBannerState.Disabled -> stringResource(R.string.swap_fragrance_queue_disabled_description)
        is QueueBannerState.NotNextUp -> stringResource(R.string.swap_fragrance_queue_not_enough_fragrances_description)
        // A null status is treated as a failed load and shows the loading error text.
        null -> stringResource(R.string.swap_fragrance_queue_loading_error)
    }

    Text(
        text = description,
        style = PuraTheme.typography.bodySmall.copy(
            color = PuraTheme.colors.textSecondary
        )
    )
}

/**
 * The whole row is the tap target, carrying the row-level content description, while the chevron
 * icon is decorative.
 */
@Composable
private fun QueueActionRow(
    queueStatus: QueueBannerState?,
    onClick: () -> Unit,
    logEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null
) {
    // The debouncer wraps both the log and the callback, so a suppressed repeat tap neither logs
    // nor navigates.
    val clickDebouncer = rememberClickDebouncer()

    // An empty or too short queue needs to be built first
    val (buttonText, buttonContentDescription) =
        if (queueStatus is QueueBannerState.EmptyQueue || queueStatus is QueueBannerState.NotNextUp) {
            stringResource(id = R.string.swap_fragrance_build_queue_button_text) to
                    stringResource(id = R.string.cd_swap_fragrance_build_queue_button)
        } else {
            stringResource(id = R.string.swap_fragrance_view_queue_button_text) to
                    stringResource(id = R.string.cd_swap_fragrance_view_queue_button)
        }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                this.contentDescription = buttonContentDescription
            }
            .clickable {
                clickDebouncer.debounce {
                    logEvent?.invoke { screenEvent, map ->
                        DefaultButtonTappedEvent(screenEvent, buttonText, map)
                    }
                    onClick()
                }
            }
    ) {
        val textStyle = PuraTheme.typography.body

        Text(
            text = buttonText,
            modifier = Modifier.weight(1f),
            style = textStyle
        )

        Icon(
            painter = painterResource(id = R.drawable.ic_chevron_right_thin),
            contentDescription = null,
            modifier = Modifier.size(PuraTheme.globalDimens.smallIcon)
        )
    }
}

// Formatted main and secondary price shown on the product card
private fun getPrices(data: ShopifyProductData, isSubscription: Boolean): Pair<String, String?> {
    // A missing compareAtPrice becomes an empty string rather than null.
    val compareAtPrice = data.compareAtPrice?.amount?.formatCurrencyDefaultLocale() ?: ""

    // For a subscription the main price is price and the secondary is compareAtPrice, which may be
    // empty. Otherwise the compare-at price becomes the main price with no secondary. Example:
    // price 18 and compareAtPrice 24 give ("18", "24") for a subscription and ("24", null) for
    // one-time, both formatted in the default locale.
    return if (isSubscription) {
        data.price.amount.formatCurrencyDefaultLocale() to compareAtPrice
    } else {
        compareAtPrice to null
    }
}

/**
 * Adapter letting PuraSnackbar show an error without a SnackbarHostState. The only behavior it
 * carries is forwarding dismiss() to onDismiss.
 */
private fun createErrorSnackbarData(
    messageText: String,
    onDismiss: () -> Unit
): SnackbarData = object : SnackbarData {

    override val visuals: SnackbarVisuals
        get() = object : SnackbarVisuals {
            override val message: String = messageText
            // No action label and no dismiss button, so the user sees only the message for a short
            // duration.
            override val actionLabel: String? = null
            override val withDismissAction: Boolean = false
            override val duration: SnackbarDuration = SnackbarDuration.Short
        }

    // Left empty because there is no action label that could trigger it.
    override fun performAction() {}

    override fun dismiss() {
        onDismiss()
    }
}
