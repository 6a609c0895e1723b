package unnamed

import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailMenuAction

/** The list menu's running operation (rename, clear, delete) and its outcome. */
data class ProductListDetailMenuOpState(
    val isMenuBusy: Boolean = false,
    val currentAction: ProductListDetailMenuAction? = null,
    val menuOpSuccess: Boolean = false,
    val menuError: Throwable? = null
)
