package unnamed

import com.daldevio.datasources.entity.shopify.ShopifyProductData

/** One product row of a shop list: the product, and whether its button is enabled or loading, and whether it was just added to a list. */
data class ShopProductItem(
    val data: ShopifyProductData,
    val isEnabled: Boolean,
    val isLoading: Boolean,
    val isAdded: Boolean = false,
)
