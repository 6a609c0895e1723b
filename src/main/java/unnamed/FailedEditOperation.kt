package unnamed

import com.daldevio.datasources.entity.productlists.ProductDetailItem

/** An item edit (remove, move) the back end refused, with the item's place before the edit. */
data class FailedEditOperation(val item: ProductDetailItem, val index: Int)
