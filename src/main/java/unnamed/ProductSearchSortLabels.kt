/*
 * Maps each sort option to the string resource that labels it in the shop's sort menu.
 */
package unnamed

import com.daldevio.datasources.entity.subscriptions.ProductSearchSortOptions
import com.daldevio.subscriptions.R

/** The text of a sort option in the shop's sort menu. */
fun ProductSearchSortOptions.labelRes(): Int = when (this) {
    // This when is an expression over the enum, so it must be exhaustive: adding an option fails
    // to compile until it gets a label here.
    ProductSearchSortOptions.FEATURED -> R.string.shop_sort_featured
    ProductSearchSortOptions.BEST_SELLING -> R.string.shop_sort_best_selling
    ProductSearchSortOptions.PRICE_HIGH_TO_LOW -> R.string.shop_sort_price_high_to_low
    ProductSearchSortOptions.PRICE_LOW_TO_HIGH -> R.string.shop_sort_price_low_to_high
    ProductSearchSortOptions.NEWEST -> R.string.shop_sort_newest
}
