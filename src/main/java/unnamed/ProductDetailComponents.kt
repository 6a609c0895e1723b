/*
 * Supplies the building blocks of the product detail sheet: image pager, name and price block,
 * purchase option chips, scent notes, primary button and error dialog. The price block and the
 * option selector both read one ProductPurchaseOption. The caller therefore holds the selection,
 * passes it to both, and updates it from the selector's onSelected. The discount and the scent
 * notes arrive already computed.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import coil3.compose.AsyncImage
import com.daldevio.baseui.utility.formatCurrency
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.subscriptions.R

/** The product detail sheet's error dialog; without a title and body it tells the general error. */
@Composable
fun UiStateEffects(
    onDismiss: () -> Unit,
    title: String = stringResource(R.string.global_error),
    body: String = stringResource(R.string.generic_error_message),
) {
    // onDismiss is passed both as the okay button's action and as the last argument, so either way
    // of closing reaches the same callback.
    PuraDialog(title, body, ButtonDetails(stringResource(R.string.global_okay), onDismiss), null, onDismiss)
}

/** The product's pictures, one page each. */
@Composable
fun ProductHeader(images: List<String>, modifier: Modifier = Modifier, contentDescription: String? = null) {
    // The page count lambda reads images.size, so an empty list gives a pager with no pages. Each
    // page fills the width at a 1:1 aspect ratio.
    HorizontalPager(state = rememberPagerState { images.size }, modifier = modifier) { page ->
        AsyncImage(model = images[page], contentDescription = contentDescription, modifier = Modifier.fillMaxWidth().aspectRatio(1f))
    }
}

/** Name, brand and price; a one-time purchase shows the full (compare-at) price, a subscription its price with the full one struck out. */
@Composable
fun ProductPrice(productDetail: ProductDetail, option: ProductPurchaseOption) {
    Column {
        Text(text = productDetail.name, style = PuraTheme.typography.headerSmall)
        Text(text = productDetail.brand, style = PuraTheme.typography.body)
        Row {
            val compareAtPrice = productDetail.compareAtPrice
            // Example: with a price of 30 and a compareAtPrice of 40, a one-time purchase shows 40
            // alone and a subscription shows 30 followed by a struck-out 40. Without a
            // compareAtPrice, both options show just the price.
            if (option == ProductPurchaseOption.ONE_TIME && compareAtPrice != null) {
                Text(text = compareAtPrice.formatCurrency(), style = PuraTheme.typography.bodySemiBold)
            } else {
                Text(text = productDetail.price.formatCurrency(), style = PuraTheme.typography.bodySemiBold)
                compareAtPrice?.let {
                    Text(
                        text = it.formatCurrency(),
                        style = PuraTheme.typography.body.copy(textDecoration = TextDecoration.LineThrough),
                        modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall),
                    )
                }
            }
        }
    }
}

/** Subscribe (saving [discount] percent) or buy once; [onLearnMore] tells about subscriptions. */
@Composable
fun PurchaseOptionSelector(
    selected: ProductPurchaseOption,
    onSelected: (ProductPurchaseOption) -> Unit,
    onLearnMore: () -> Unit,
    discount: Int,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Row {
            val subscribe = stringResource(R.string.add_fragrance_subscribe_action)
            // Selection is derived only from selected, so exactly one chip appears selected for
            // either option. Tapping the chip that is already selected still calls onSelected.
            FilterChip(
                selected = selected == ProductPurchaseOption.SUBSCRIPTION,
                onClick = { onSelected(ProductPurchaseOption.SUBSCRIPTION) },
                label = { Text(if (discount > 0) "$subscribe (-$discount%)" else subscribe) },
            )
            FilterChip(
                selected = selected == ProductPurchaseOption.ONE_TIME,
                onClick = { onSelected(ProductPurchaseOption.ONE_TIME) },
                label = { Text(stringResource(R.string.one_time_purchase)) },
                modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall),
            )
        }
        // The learn-more link only calls onLearnMore and leaves the current selection unchanged.
        TextButton(onClick = onLearnMore) { UnderlinedButtonTextNew(stringResource(R.string.learn_more)) }
    }
}

/** The product's scent notes, comma separated. */
@Composable
fun ScentNotesContent(scentNotes: List<String>, modifier: Modifier = Modifier) {
    // An empty list still composes the Text, with no content.
    Text(text = scentNotes.joinToString(", "), style = PuraTheme.typography.body, modifier = modifier)
}

/** The sheet's primary button; a spinner replaces its text while the action runs. */
@Composable
fun ProductDetailPrimaryButton(text: String, onClick: () -> Unit, isLoading: Boolean) {
    // Disabling the button while loading blocks repeated taps while the action runs.
    FilledButton(
        onClick = onClick,
        enabled = !isLoading,
        modifier = Modifier.fillMaxWidth().padding(PuraTheme.globalDimens.paddingLarge),
    ) {
        ButtonTextOrProgressIndicator(isLoading) { ButtonText(text) }
    }
}
