/*
 * Builds a column of actions shown when a fragrance runs low. A fixed priority picks the content:
 * an error with retry beats the loading spinner, which beats the normal content. In normal
 * content, the open order, upcoming order, buy button and recommendations each appear on their own
 * conditions, in that order. The composable keeps no state; every tap goes out through a callback
 * parameter, and the caller decides what happens.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.daldevio.datasources.entity.shopify.ShopifyOrderData
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AsyncImageWithLoading
import com.daldevio.subscriptions.order.PurchaseWithProduct
import com.daldevio.base.R

/**
 * What the fragrance runtime sheet (and the cart, header hidden) offers when a home fragrance runs low: an open order that
 * already holds it, the upcoming subscription order, buying it again or adding it to that order, and fragrances like it.
 */
@Composable
fun LowFragranceExploreOptions(
    recommendedFragrances: List<ShopifyProductData>,
    currentFragrance: String,
    diffuserType: DiffuserType,
    productDataSingle: ShopifyProductData?,
    onRecommendedFragrancesClick: (fragrance: ShopifyProductData) -> Unit,
    modifier: Modifier = Modifier,
    upcomingOrder: PurchaseSelection? = null,
    order: ShopifyOrderData? = null,
    isInstallmentsLoading: Boolean = false,
    hasError: Boolean = false,
    showHeader: Boolean = true,
    onViewOrderClicked: () -> Unit = {},
    onTrackPackageClicked: (orderId: String) -> Unit = {},
    onBuyFragranceClicked: () -> Unit = {},
    onUpcomingOrderProductClick: (upcomingOrder: PurchaseSelection, purchaseWithProduct: PurchaseWithProduct) -> Unit = { _, _ -> },
    onNeedOrderSoonerClicked: (upcomingOrder: PurchaseSelection) -> Unit = {},
    onTryAgainClicked: () -> Unit = {},
) {
    // Each child gets a normal-size gap from spacedBy, including the error text and its retry
    // button.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge, vertical = PuraTheme.globalDimens.paddingNormal),
        verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingNormal),
    ) {
        // hasError is checked first, so an error hides the spinner even while loading. For
        // example, hasError=true and isInstallmentsLoading=true shows only the message and the
        // retry button.
        when {
            hasError -> {
                Text(text = stringResource(R.string.error_something_went_wrong_try_again), style = PuraTheme.typography.bodySmall)
                TextButton(onClick = onTryAgainClicked) { Text(stringResource(R.string.global_try_again)) }
            }

            isInstallmentsLoading -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }

            else -> {
                // An open order that already holds this fragrance: view or track it instead of buying again.
                if (order != null) {
                    // The label and the order number are joined with a space in code rather than
                    // through a format argument.
                    Text(
                        text = "${stringResource(R.string.order_history_number_label)} ${order.orderNumber}",
                        style = PuraTheme.typography.bodySmallSemiBold,
                    )
                    Row {
                        TextButton(onClick = onViewOrderClicked) { Text(stringResource(R.string.order_history_order_details)) }
                        // The track button appears only when a tracking URL exists. Its callback
                        // gets the order number as a string, not the URL.
                        if (order.trackingUrl != null) {
                            TextButton(onClick = { onTrackPackageClicked(order.orderNumber.toString()) }) {
                                Text(stringResource(R.string.ship_now_arriving_by))
                            }
                        }
                    }
                }
                if (upcomingOrder != null) {
                    Text(text = stringResource(R.string.subscriptions_tab_upcoming_orders), style = PuraTheme.typography.bodySmallSemiBold)
                    // A product whose productData is null shows an empty line, but the line is
                    // still tappable and passes the whole product.
                    upcomingOrder.products.forEach { product ->
                        Text(
                            text = product.productData?.title.orEmpty(),
                            modifier = Modifier.fillMaxWidth().clickable { onUpcomingOrderProductClick(upcomingOrder, product) },
                            style = PuraTheme.typography.bodySmall,
                        )
                    }
                    // The callback gets the whole upcoming order, not a single product.
                    TextButton(onClick = { onNeedOrderSoonerClicked(upcomingOrder) }) { Text(stringResource(R.string.ship_now_ship_it_title)) }
                }
                // Needs product data and no open order. For example, a non-null order hides the
                // button even when productDataSingle is set.
                if (productDataSingle != null && order == null) {
                    FilledButton(onClick = onBuyFragranceClicked, modifier = Modifier.fillMaxWidth()) {
                        // The label switches to "add to upcoming order" when an upcoming order
                        // exists, and to "buy again" otherwise. currentFragrance is the format
                        // argument in both cases.
                        ButtonText(
                            stringResource(
                                if (upcomingOrder != null) R.string.add_fragrance_to_upcoming_order else R.string.buy_fragrance_again,
                                currentFragrance,
                            )
                        )
                    }
                }
                // An empty list shows neither the header nor the row.
                if (recommendedFragrances.isNotEmpty()) {
                    // With showHeader false, only the title is hidden; the row of fragrances still
                    // shows.
                    if (showHeader) {
                        // The plural form is picked by the number of recommendations.
                        Text(
                            text = pluralStringResource(
                                R.plurals.diffuser_control_explore_fragrances_section_title,
                                recommendedFragrances.size,
                            ),
                            style = PuraTheme.typography.bodySmallSemiBold,
                        )
                    }
                    // One dimension sets both the column width and the image size, so each title
                    // wraps at the image's width.
                    val imageSize = dimensionResource(R.dimen.diffuser_control_explore_fragrances_image_height)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingNormal)) {
                        // Items have no key, so list positions identify them.
                        items(recommendedFragrances) { fragrance ->
                            Column(
                                modifier = Modifier.width(imageSize).clickable { onRecommendedFragrancesClick(fragrance) },
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The rounded clip is applied before the size. The title goes to
                                // the wrapper as its description, and the inner Image gets none of
                                // its own.
                                AsyncImageWithLoading(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal))
                                        .size(imageSize),
                                    imageUrl = fragrance.largeImgUrl,
                                    contentDescription = fragrance.title,
                                ) { painter ->
                                    Image(painter = painter, contentDescription = null)
                                }
                                // The title is capped at two lines and ends with an ellipsis past
                                // that.
                                Text(
                                    text = fragrance.title,
                                    style = PuraTheme.typography.bodySmall,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
