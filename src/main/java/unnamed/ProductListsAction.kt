package unnamed

import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.subscriptions.lists.ProductListInfoDto

/** What the product lists overview asks of its host: open a list (with the order its items go to) or create one. */
sealed interface ProductListsAction {
    data class OpenList(val list: ProductListInfoDto, val order: Order?) : ProductListsAction
    data class CreateList(val existingNames: Set<String>) : ProductListsAction
}
