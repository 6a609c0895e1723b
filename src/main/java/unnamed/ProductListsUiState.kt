package unnamed

import com.daldevio.datasources.entity.productlists.ProductListOverview
import com.daldevio.datasources.entity.productlists.ProductListType

/** The product lists overview: the lists by type once loaded, the loading flag and the last failure. */
data class ProductListsUiState(
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    val lists: Map<ProductListType, List<ProductListOverview>> = emptyMap(),
    val error: Throwable? = null,
) {
    val isEmpty: Boolean get() = lists.values.all { it.isEmpty() }
}
