/*
 * Shows the cart as a bottom sheet driven by CartViewModel. On first composition it sends the
 * initial data action, then collects uiState and shows a spinner while Loading or the cart
 * contents once Content. CartBottomSheetContent turns quantity changes, removals and checkout taps
 * into CartViewAction values sent through a single dispatcher lambda. A second effect reacts to
 * each new state: it either finishes a completed checkout or presents Shopify's checkout sheet,
 * whose processor reports the outcome back to the same view model, which then emits a new state.
 */
package com.daldevio.devicecontrol.cart

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.baseui.utility.formatCurrency as formatCurrencyDefaultLocale
import com.daldevio.datasources.entity.shopify.CartProductData
import com.daldevio.datasources.entity.shopify.ShopifyPriceData
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ProductItemCard
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.cooperativeSlideDownToClose
import com.daldevio.designsystem.utility.delayedAnimateContentSize
import com.daldevio.designsystem.utility.smoothSlideDownToClose
import com.shopify.checkoutsheetkit.ShopifyCheckoutSheetKit
import java.math.BigDecimal
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.base.R
import unnamed.LowFragranceExploreOptions

const val DEFAULT_CART_SCREEN_NAME = "Cart Screen"

@Composable
fun CartBottomSheet(
    modifier: Modifier = Modifier,
    currentFragranceName: String,
    recommendedFragrances: List<ShopifyProductData>,
    productData: ShopifyProductData,
    productPurchaseOption: ProductPurchaseOption,
    onCheckoutCompleted: () -> Unit,
    onRecommendedFragrancesClick: (List<ShopifyProductData>, ShopifyProductData) -> Unit,
    onHideBottomSheet: () -> Unit,
    parentViewName: String,
    diffuserType: DiffuserType,
    viewModel: CartViewModel = koinViewModel(),
) {
    // Keyed on Unit, so this runs once when the sheet enters composition and again only if it
    // leaves and re-enters. Later changes to recommendedFragrances, productData or the other
    // arguments are not sent to the view model.
    LaunchedEffect(key1 = Unit) {
        viewModel.dispatcherViewAction(
            CartViewAction.GetInitialData(
                recommendedFragrances = recommendedFragrances,
                fragranceCode = productData.sku,
                fragranceName = currentFragranceName,
                productPurchaseOption = productPurchaseOption,
                parentViewName = parentViewName
            )
        )
    }

    // Collection pauses while the lifecycle is below STARTED, so state changes made while the app
    // is in the background reach the effect below only on return.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    val context = LocalContext.current
    // Either finishes a completed checkout or opens the Shopify checkout sheet for a pending checkout URL.
    LaunchedEffect(uiState.value) {
        // Loading gives null here, so neither branch below does anything until Content arrives.
        val content = (uiState.value as? CartUIState.Content)
        // A completed checkout is checked first, so a checkoutUrl still present in the same state
        // is not presented again.
        if (content?.isCheckoutCompleted == true) {
            onCheckoutCompleted()
            // The effect is keyed on the whole state, so while isCheckoutCompleted stays true,
            // every new Content state would call onCheckoutCompleted again. This action lets the
            // view model clear the flag.
            viewModel.dispatcherViewAction(CartViewAction.ResetCheckoutStatus)
        } else {
            val checkoutUrl = content?.checkoutUrl
            // A null or blank URL means no checkout is pending. Any other value opens the sheet
            // each time this effect runs with it.
            if (checkoutUrl?.isNotBlank() == true) {
                (context as? ComponentActivity)?.let {
                    // This only runs when the local context is a ComponentActivity; in any other
                    // context the URL is silently ignored. The processor holds this viewModel so
                    // that sheet events come back as actions.
                    ShopifyCheckoutSheetKit.present(
                        checkoutUrl, it, CartCheckoutEventProcessor(context, viewModel)
                    )
                }
            }
        }
    }

    // defaultMinSize gives the sheet the theme's cart height as a floor, so the centred spinner
    // has room before the content is measured.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = PuraTheme.globalDimens.cartMinHeight)
            .delayedAnimateContentSize()
            .background(PuraTheme.colors.background)
            .smoothSlideDownToClose(onHideBottomSheet)
    ) {
        when (val state = uiState.value) {
            is CartUIState.Loading -> {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(dimensionResource(id = R.dimen.progress_bar_size_xxsmall))
                        .align(Alignment.Center),
                    strokeWidth = dimensionResource(id = R.dimen.progress_bar_thickness_medium),
                    color = PuraTheme.colors.onSurface
                )
            }

            is CartUIState.Content -> {
                // The recommendation click is wrapped so the host receives the whole state list
                // along with the tapped product. productData and diffuserType come from this
                // function's arguments, not from the state. The price arrives here already
                // formatted in the default locale.
                CartBottomSheetContent(
                    cartItems = state.cartItems,
                    recommendedFragrances = state.recommendedFragrances,
                    fragranceName = state.fragranceName,
                    checkoutPrice = state.checkoutPrice.formatCurrencyDefaultLocale(),
                    isLoading = state.isLoadingCheckout,
                    onRecommendedFragrancesClick = { productData ->
                        onRecommendedFragrancesClick(
                            state.recommendedFragrances,
                            productData
                        )
                    },
                    onHideBottomSheet = onHideBottomSheet,
                    productData = productData,
                    diffuserType = diffuserType,
                    dispatcherViewAction = viewModel::dispatcherViewAction
                )
            }
        }
    }
}

/**
 * Holds no cart state of its own; every change goes out through dispatcherViewAction. isLoading
 * disables quantity changes, removal, recommendation taps and checkout together, so nothing new
 * can be sent while a checkout request is in progress.
 */
@Composable
fun CartBottomSheetContent(
    modifier: Modifier = Modifier,
    cartItems: List<CartProductData>,
    recommendedFragrances: List<ShopifyProductData>,
    fragranceName: String,
    checkoutPrice: String,
    isLoading: Boolean,
    onRecommendedFragrancesClick: (ShopifyProductData) -> Unit,
    onHideBottomSheet: () -> Unit,
    productData: ShopifyProductData,
    diffuserType: DiffuserType,
    dispatcherViewAction: (CartViewAction) -> Unit
) {
    // The same state object is passed to cooperativeSlideDownToClose and verticalScroll, so both
    // work from one scroll position.
    val scrollState = rememberScrollState()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(PuraTheme.colors.background)
            .padding(top = PuraTheme.globalDimens.paddingXlarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f, fill = false) measures this column after the divider and checkout button. It
        // therefore takes at most the remaining height and can be shorter, which keeps the button
        // visible below the scrolling list.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false)
                .cooperativeSlideDownToClose(scrollState, onHideBottomSheet)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Counts units rather than lines, so two items with quantities 2 and 3 give a title
            // count of 5. An empty cart gives 0.
            val cartCount = cartItems.sumOf { it.product.quantity }
            Text(
                modifier = Modifier.padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge,
                    vertical = PuraTheme.globalDimens.paddingSmall
                ),
                text = stringResource(
                    id = R.string.cart_title,
                    cartCount
                ),
                style = PuraTheme.typography.bodyXLarge.copy(fontWeight = FontWeight.Normal)
            )
            HorizontalDivider(color = colorResource(id = R.color.grey_pebble))
            if (cartItems.isNotEmpty()) {
                cartItems.forEachIndexed { index, cartProduct ->
                    val priceComparedAtText = cartProduct.getOriginalPrice()?.amount?.formatCurrencyDefaultLocale() ?: ""
                    // The compare-at text above falls back to an empty string when
                    // getOriginalPrice() or its amount is null, so the card always receives a
                    // String. Both prices are formatted in the default locale.
                    val priceText = cartProduct.getPrice().amount.formatCurrencyDefaultLocale()
                    // maxQuantity is the product's totalInventory. The quantity and remove actions
                    // both carry the item's purchaseType along with the product, so the view model
                    // can tell apart the same product bought under different options.
                    ProductItemCard(
                        fragranceImageUrl = cartProduct.product.largeImgUrl,
                        fragranceName = cartProduct.product.title,
                        fragranceBrand = cartProduct.product.brand,
                        currentPrice = priceText,
                        originalPrice = priceComparedAtText,
                        quantity = cartProduct.product.quantity,
                        onQuantityChange = {
                            dispatcherViewAction.invoke(
                                CartViewAction.OnProductQuantityChanged(
                                    product = cartProduct.product,
                                    newQuantity = it,
                                    purchaseType = cartProduct.purchaseType
                                )
                            )
                        },
                        modifier = Modifier
                            .padding(vertical = PuraTheme.globalDimens.paddingLarge)
                            .padding(
                                start = PuraTheme.globalDimens.paddingLarge,
                                bottom = PuraTheme.globalDimens.paddingSmall,
                            ),
                        maxQuantity = cartProduct.product.totalInventory,
                        isEnabled = isLoading.not(),
                        trailingContent = {
                            TextButton(
                                modifier = Modifier.align(Alignment.Bottom),
                                onClick = {
                                    dispatcherViewAction.invoke(
                                        CartViewAction.RemoveProductFromCart(
                                            cartProduct.product,
                                            cartProduct.purchaseType
                                        )
                                    )
                                },
                                enabled = isLoading.not(),
                                size = ButtonSize.Compact(true),
                                contentPadding = PaddingValues(PuraTheme.globalDimens.paddingNone)
                            ) {
                                // Its enabled flag matches the enclosing TextButton, so the
                                // underline style and the click are disabled together.
                                UnderlinedButtonTextNew(
                                    text = stringResource(id = R.string.remove),
                                    gap = PuraButtonDefaults.underlinedButtonGapSmall,
                                    enabled = isLoading.not()
                                )
                            }
                        }
                    )
                    // Dividers go only between items: with three items they follow index 0 and 1,
                    // not the last one.
                    if (index != cartItems.lastIndex) {
                        HorizontalDivider(color = colorResource(id = R.color.grey_pebble))
                    }
                }
            } else {
                // Shown only for an empty cart. The checkout button below is hidden in the same
                // case, so an empty cart offers only recommendations.
                Text(
                    modifier = Modifier
                        .padding(PuraTheme.globalDimens.padding48)
                        .fillMaxWidth(),
                    text = stringResource(id = R.string.cart_empty_state),
                    textAlign = TextAlign.Center,
                    style = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Normal),
                )
            }
            // Recommendations appear whether or not the cart is empty. While isLoading is true,
            // taps are dropped here rather than passed up.
            LowFragranceExploreOptions(
                recommendedFragrances = recommendedFragrances,
                currentFragrance = fragranceName,
                diffuserType = diffuserType,
                productDataSingle = productData,
                showHeader = false,
                onRecommendedFragrancesClick = {
                    if (isLoading.not()) {
                        onRecommendedFragrancesClick(it)
                    }
                },
            )
        }
        // This sits outside the scrolling column, so the divider and checkout button stay pinned
        // below the list whatever its length.
        if (cartItems.isNotEmpty()) {
            HorizontalDivider(color = colorResource(id = R.color.grey_pebble))
            FilledButton(
                modifier = Modifier
                    .padding(
                        top = PuraTheme.globalDimens.paddingLarge,
                        bottom = PuraTheme.globalDimens.padding40
                    ),
                enabled = isLoading.not(),
                onClick = {
                    dispatcherViewAction.invoke(CartViewAction.Checkout)
                },
            ) {
                // While loading, the progress indicator replaces the label. The label embeds the
                // already formatted total, for example "$16.99" in the preview.
                ButtonTextOrProgressIndicator(showProgress = isLoading) {
                    ButtonText(text = stringResource(id = R.string.cart_checkout_button, checkoutPrice))
                }
            }
        }
    }
}

/**
 * Renders only the stateless content with fixed data, so no view model or Koin setup is needed.
 */
@Preview
@Composable
private fun CartBottomSheetPreview() {
    PuraTheme {
        val price = ShopifyPriceData(amount = BigDecimal(16.99), currencyCode = "USD")
        // totalInventory = 0 here becomes the card's maxQuantity, and availableForSale is false.
        val shopifyProductData = ShopifyProductData(
            variantId = "0",
            productId = "0",
            sku = "0",
            title = "Mint Leaves",
            description = "",
            brand = "Volcano",
            largeImgUrl = "NDM",
            imgUrls = emptyList(),
            price = price,
            compareAtPrice = null,
            rating = null,
            reviewsCount = null,
            label = null,
            tags = emptyList(),
            scentNotes = null,
            sellingPlan = null,
            availableForSale = false,
            totalInventory = 0,
            subscriptionDisabled = false
        )
        val productData = shopifyProductData
        // All callbacks are no-ops, so taps in the preview change nothing.
        CartBottomSheetContent(
            cartItems = listOf(CartProductData(shopifyProductData, ProductPurchaseOption.ONE_TIME, "")),
            recommendedFragrances = emptyList(),
            fragranceName = "Mint Leaves",
            checkoutPrice = "$16.99",
            isLoading = false,
            onRecommendedFragrancesClick = {},
            onHideBottomSheet = {},
            productData = productData,
            diffuserType = DiffuserType.HOME,
            dispatcherViewAction = {}
        )
    }
}
