/*
 * Shows a paged list of past orders from a view model, with a modal bottom sheet that loads one
 * order's details and shows them in an in-app web view. OrderHistoryScreen collects the view
 * model's uiState and passes the orders and paging flags to OrderHistoryScreenContent.
 * OrderHistoryScreenContent shows a spinner, an empty state or a list of OrderHistoryItem cards.
 * Each card shows the date, the order number, a fulfillment status chip, the line items and a
 * details button. Tapping details dispatches GetOrderDetails, opens the sheet and reports true
 * through onSheetChanged; dismissing the sheet dispatches DismissOrderDetails and reports false.
 * When the last row is composed while more pages exist, Refresh is dispatched to load more.
 */
package com.daldevio.devicecontrol.orderhistory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.utility.conditional
import com.daldevio.base.utility.toDisplayDate
import com.daldevio.base.utility.toSentenceCase
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.datasources.entity.shopify.ShopifyFulfillmentStatus
import com.daldevio.datasources.entity.shopify.ShopifyOrderData
import com.daldevio.designsystem.components.FragranceShopComponent
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.FadeAnimatedVisibility
import com.daldevio.designsystem.utility.smoothSlideDownToClose

import org.koin.compose.viewmodel.koinViewModel

import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.base.R

/**
 * Connects the view model to the list and the details sheet. When isEmbedded is true, the screen
 * gets extra top padding and a plain title instead of the top bar. onClose fires when a slide-down
 * drag is detected on the content. When a card's details button is tapped, the action is
 * dispatched before the sheet is shown. The sheet therefore opens on the loading spinner rather
 * than on a stale URL.
 */
@Composable
internal fun OrderHistoryScreen(
    modifier: Modifier = Modifier,
    onBackClicked: () -> Unit,
    isEmbedded: Boolean = false,
    onSheetChanged: (Boolean) -> Unit = {},
    onClose: () -> Unit = {},
    model: OrderHistoryViewModel = koinViewModel(),
) {
    // Collection is lifecycle-aware. contentState is null in every state other than ContentState,
    // so the content gets an empty order list and false for isLoadingMore and hasNextPage. Only
    // LoadingState turns on the full-screen spinner; any other non-content state falls through to
    // the empty state.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val contentState = uiState as? OrderHistoryUIState.ContentState

    // The sheet starts hidden. skipHalfExpanded makes show() open it straight to full height,
    // which the full-size spinner and web view need.
    val bottomSheetStateWrapper = rememberModalBottomSheetStateWrapper(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )

    val padding = PuraTheme.globalDimens.paddingXlarge

    // The back handler is registered only while the sheet is visible, so back closes the sheet
    // instead of leaving the screen. Once the sheet is hidden, the handler leaves composition and
    // back presses reach whatever handler lies below.
    if (bottomSheetStateWrapper.isVisible()) {
        BackHandlerEffect(
            onBack = {
                bottomSheetStateWrapper.hide()
            }
        )
    }

    // The inner padding from Scaffold is not applied to the content. Sheet gestures are off, so
    // the sheet cannot be dragged shut. It closes through a tap outside, the web view's close
    // button or back, and onDismiss then clears the details in the view model and reports false.
    Scaffold(
        containerColor = PuraTheme.colors.background
    ) { _ ->
        ModalBottomSheetLayout(
            sheetContent = {
                if (contentState?.loadingOrderDetails == true || contentState?.authenticatedOrderDetailsUrl != null) {
                    // The sheet body exists only while details are loading or a URL is set, and
                    // the two fades below swap between a spinner and the web view. For example, if
                    // loadingOrderDetails is true and a URL is also set, the spinner shows and the
                    // web view stays hidden until loading ends.
                    FadeAnimatedVisibility(
                        visible = contentState.loadingOrderDetails,
                        content = {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(PuraTheme.colors.backgroundSecondary),
                                contentAlignment = Alignment.Center,
                            ) {
                                ProgressPlaceholder(modifier = Modifier.align(Alignment.Center))
                            }
                        },
                    )
                    FadeAnimatedVisibility(
                        visible = (contentState.authenticatedOrderDetailsUrl != null && !contentState.loadingOrderDetails)
                    ) {
                        // The visibility condition already requires a non-null URL. The
                        // empty-string fallback only satisfies the non-null parameter type.
                        InAppWebView(
                            urlToLoad = contentState.authenticatedOrderDetailsUrl ?: "",
                            onCloseButtonClicked = { bottomSheetStateWrapper.hide() }
                        )
                    }
                }
            },
            sheetState = bottomSheetStateWrapper,
            onDismiss = {
                model.dispatcherViewAction(
                    viewAction = OrderHistoryViewAction.DismissOrderDetails
                )
                onSheetChanged(false)
            },
            dismissOnClickOutside = true,
            sheetGesturesEnabled = false,
            content = {
                OrderHistoryScreenContent(
                    modifier = modifier
                        .smoothSlideDownToClose(onCloseDragDetected = onClose)
                        .conditional(isEmbedded) { this.padding(top = padding) },
                    orders = contentState?.orders.orEmpty(),
                    onBackClicked = onBackClicked,
                    isEmbedded = isEmbedded,
                    isLoading = uiState is OrderHistoryUIState.LoadingState,
                    isLoadingMore = contentState?.isLoadingMore ?: false,
                    hasNextPage = contentState?.hasNextPage ?: false,
                    onOrderDetailsClicked = { order ->
                        model.dispatcherViewAction(
                            viewAction = OrderHistoryViewAction.GetOrderDetails(
                                order = order
                            )
                        )
                        bottomSheetStateWrapper.show()
                        onSheetChanged(true)
                    },
                    onLoadMore = {
                        model.dispatcherViewAction(
                            viewAction = OrderHistoryViewAction.Refresh
                        )
                    },
                )
            },
        )
        // The message handler is placed after the sheet layout inside the Scaffold content, so
        // whatever it shows is drawn above the order list and sheet.
        ViewModelBottomSheetMessageHandler(
            viewModel = model
        )
    }
}

/**
 * Stateless body of the screen, driven only by its parameters, so the preview can render it
 * without a view model. The isLoading flag and whether orders is empty pick which one of three
 * overlays is visible.
 */
@Composable
fun OrderHistoryScreenContent(
    modifier: Modifier = Modifier,
    orders: List<ShopifyOrderData>,
    onBackClicked: () -> Unit,
    isEmbedded: Boolean,
    isLoading: Boolean,
    onOrderDetailsClicked: (ShopifyOrderData) -> Unit,
    isLoadingMore: Boolean,
    hasNextPage: Boolean,
    onLoadMore: () -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background)
    ) {
        // The embedded title is shown in sentence case and has no back button. In the standalone
        // case, the top bar provides the back action through onBackClicked.
        if (isEmbedded) {
            Text(
                text = stringResource(R.string.order_history_navigation_title).toSentenceCase(),
                modifier = Modifier.padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge,
                    vertical = PuraTheme.globalDimens.paddingSmall
                ),
                style = PuraTheme.typography.bodyXLarge.copy(fontWeight = FontWeight.Normal)
            )
        } else {
            TopNavigationBar(
                onBackClick = onBackClicked,
                title = stringResource(R.string.order_history_navigation_title),
                navBarTitleTextStyle = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Normal)
            )
        }

        // The three fades share this Box and their conditions exclude each other: isLoading alone,
        // then not loading with an empty list, then not loading with orders. Only one stays
        // visible, and switching state cross-fades between them.
        Box(modifier = Modifier.fillMaxSize()) {
            FadeAnimatedVisibility(visible = isLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(PuraTheme.colors.background)
                ) {
                    ProgressPlaceholder(
                        modifier = Modifier.align(Alignment.Center),
                        thicknessRes = R.dimen.progress_bar_thickness_medium,
                        sizeRes = R.dimen.progress_bar_size_xxsmall
                    )
                }
            }

            FadeAnimatedVisibility(
                visible = !isLoading && orders.isEmpty(),
                content = { OrderHistoryEmptyState(modifier = Modifier.fillMaxSize()) }
            )

            FadeAnimatedVisibility(
                visible = !isLoading && orders.isNotEmpty(),
            ) {
                LazyColumn(
                    modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingNormal),
                    verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingLarge)
                ) {
                    // Items have no key, so rows are identified by position. The paging check runs
                    // as each row is composed, but it matches only the row equal to the last
                    // order.
                    items(orders) { order ->
                        // Request the next page once the last order is shown
                        if (order == orders.last() && hasNextPage && !isLoadingMore) {
                            // The effect is keyed on the order, so it fires once when the last row
                            // enters composition. For example, with 20 orders, hasNextPage true
                            // and isLoadingMore false, composing row 20 calls onLoadMore once.
                            // After the next page is appended, the new last order triggers the
                            // next call. If isLoadingMore turns true and then false while the same
                            // order is still last and hasNextPage is still true, the effect
                            // re-enters composition and fires again.
                            LaunchedEffect(order) { onLoadMore() }
                        }
                        OrderHistoryItem(
                            modifier = Modifier.fillMaxWidth(),
                            order = order,
                            onOrderDetailsClicked = {
                                onOrderDetailsClicked(order)
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * One order card with rounded corners on the secondary background. Only the button at the bottom
 * is clickable; the card itself has no click handling.
 */
@Composable
fun OrderHistoryItem(
    modifier: Modifier = Modifier,
    order: ShopifyOrderData,
    onOrderDetailsClicked: () -> Unit,
) {
    Column(
        modifier = modifier
            .clip(shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge))
            .background(PuraTheme.colors.backgroundSecondary)
            .padding(vertical = PuraTheme.globalDimens.paddingNormal)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingNormal),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The weight lets the date and number column take the width left after the status
            // chip. Each text is cut to one ellipsized line, so long values never push the chip
            // off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = order.processedAt.toDisplayDate(),
                    style = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Normal),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                // The label is followed by the order number, with only the number underlined. No
                // link or click annotation is attached, so the underline is styling only.
                val annotatedLinkString = buildAnnotatedString {
                    append(stringResource(R.string.order_history_number_label))
                    withStyle(
                        style = SpanStyle(
                            textDecoration = TextDecoration.Underline
                        )
                    ) {
                        append(order.orderNumber.toString())
                    }
                }

                Text(
                    text = annotatedLinkString,
                    modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingXsmall),
                    color = colorResource(R.color.grey_clint),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = PuraTheme.typography.bodySmall,
                )
            }

            OrderHistoryItemStatus(
                orderStatus = order.fulfillmentStatus
            )
        }
        LazyRow(
            modifier = Modifier.padding(vertical = PuraTheme.globalDimens.paddingLarge),
            horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmall)
        ) {
            // Line items scroll horizontally inside the card. An item without a variant gets an
            // empty vendor subtitle and an empty image URL.
            items(order.lineItems) { lineItem ->
                FragranceShopComponent(
                    fragranceName = lineItem.title,
                    subtitle = lineItem.variant?.vendor ?: "",
                    fragranceImageUrl = lineItem.variant?.imageUrl ?: "",
                    quantity = lineItem.quantity.toString()
                )
            }
        }

        // The outlined button keeps the default outlined colours but uses a transparent container,
        // so the card's background shows through it.
        OutlinedButton(
            modifier = Modifier.padding(
                top = PuraTheme.globalDimens.padding12,
                bottom = PuraTheme.globalDimens.paddingSmall
            ),
            onClick = {
                onOrderDetailsClicked()
            },
            colors = PuraButtonDefaults.outlinedButtonColors()
                .copy(containerColor = Color.Transparent),
            content = {
                Text(text = stringResource(R.string.order_history_order_details))
            }
        )
    }
}

/**
 * Pill-shaped chip for a fulfillment status. FULFILLED gets the fulfilled background and text
 * colours, and every other enum value gets the unfulfilled pair. The label comes from the enum
 * constant's name passed through toSentenceCase, so adding a constant changes the shown text with
 * no string resource.
 */
@Composable
fun OrderHistoryItemStatus(
    modifier: Modifier = Modifier,
    orderStatus: ShopifyFulfillmentStatus
) {
    // The condition yields a (background, text) colour pair, which is destructured so the two
    // colours always come from the same branch.
    val (background, textColor) =
        if (orderStatus == ShopifyFulfillmentStatus.FULFILLED) colorResource(R.color.order_fulfilled_background) to colorResource(R.color.order_fulfilled_text)
        else colorResource(R.color.order_unfulfilled_background) to colorResource(R.color.order_unfulfilled_text)

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXXlarge))
            .background(background)
            .padding(
                vertical = PuraTheme.globalDimens.defaultVerticalPaddingHeaderMedium,
                horizontal = PuraTheme.globalDimens.paddingNormal
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = orderStatus.name.toSentenceCase(),
            color = textColor,
            maxLines = 1,
            style = PuraTheme.typography.bodySmallButton,
        )
    }
}

/**
 * Shown only when loading is done and there are no orders. The icon and message sit near the top
 * of the area, centred horizontally.
 */
@Composable
fun OrderHistoryEmptyState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_cart_shop_bag),
            contentDescription = stringResource(R.string.cd_shop_bag_icon),
            modifier = Modifier.padding(top = PuraTheme.globalDimens.padding72),
        )
        Text(
            text = stringResource(R.string.order_history_empty_state),
            modifier = Modifier.padding(PuraTheme.globalDimens.paddingXlarge),
            style = PuraTheme.typography.body,
        )
    }
}

/**
 * The preview passes an empty list with loading off. It therefore renders the standalone top bar
 * over the empty state.
 */
@Preview
@Composable
private fun OrderHistoryScreenPreview() {
    PuraTheme {
        OrderHistoryScreenContent(
            orders = emptyList(),
            onBackClicked = {},
            isEmbedded = false,
            isLoading = false,
            onOrderDetailsClicked = {},
            isLoadingMore = false,
            hasNextPage = false,
            onLoadMore = {},
        )
    }
}
