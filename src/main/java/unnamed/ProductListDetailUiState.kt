package unnamed

import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.lists.productlistdetail.ProductListItems

/** The product list detail screen: the list, its items, loading and the last error. */
data class ProductListDetailUiState(
    val listDetail: ProductListInfoDto,
    val hasItems: Boolean,
    val isLoading: Boolean = false,
    val uiError: Throwable? = null,
    val items: ProductListItems = ProductListItems(),
    /** Names of all the customer's lists (a renamed list may not take one); from the lists overview. */
    val existingListNames: Set<String> = emptySet(),
    /** When the list last changed through an edit here; null before the first edit. */
    val listUpdatedAt: Long? = null
)
