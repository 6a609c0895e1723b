/*
 * Renders a product list's items in a lazy column that switches between browsing and
 * select-to-delete with one flag. With the flag off, an add button leads the column and each row
 * opens its item when tapped. With it on, the add button is gone, row taps are disabled, and each
 * card shows a remove button that reports the item and its index. Taps on the add button are
 * logged through the optional logEvent callback before onAddClick runs.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.baseui.utility.formatCurrency
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.lists.productlistdetail.ProductListItems

/** The items of a favorites or custom list: add button on top, a tap opens an item, select-to-delete shows remove buttons. */
@Composable
fun ProductListContent(
    items: ProductListItems,
    onAddClick: () -> Unit,
    onItemClick: (ProductDetailItem) -> Unit,
    onItemRemoved: (Int, ProductDetailItem) -> Unit,
    isSelectToDeleteEnabled: Boolean,
    logEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
) {
    // Read once, so the same text labels the button and names the tap in the analytics event.
    val addText = stringResource(R.string.queue_list_detail_add_fragrance)
    LazyColumn(
        modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingNormal),
    ) {
        if (!isSelectToDeleteEnabled) {
            item {
                AddFragranceButton.Content(addText, {
                    // logEvent takes a factory rather than an event: the caller supplies the
                    // screen event and parameters, and this lambda adds only the button text; with
                    // no logger the tap still reaches onAddClick.
                    logEvent?.invoke { screenEvent, params -> DefaultButtonTappedEvent(screenEvent, addText, params) }
                    onAddClick()
                })
            }
        }
        // The index is the row's position in items.itemList, and it goes to onItemRemoved together
        // with the item.
        itemsIndexed(items.itemList) { index, item ->
            Box(modifier = Modifier.fillMaxWidth().clickable(enabled = !isSelectToDeleteEnabled) { onItemClick(item) }) {
                // Prices are formatted from their amounts, and a missing compareAtPrice gives no
                // struck-out price; the ship date is passed as null, so the card's date line never
                // shows in this list.
                QueueItemCard.Content(
                    item.title,
                    item.price.amount.formatCurrency(),
                    item.compareAtPrice?.amount?.formatCurrency(),
                    null,
                    item.largeImgUrl,
                    { onItemRemoved(index, item) },
                    isRemovable = isSelectToDeleteEnabled,
                )
            }
        }
    }
}
