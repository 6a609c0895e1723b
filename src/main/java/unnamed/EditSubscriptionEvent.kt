package unnamed

import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderAction

/** What the edit-subscription sheet tells its host: a product list was picked, or the user asked to unsubscribe. */
sealed interface EditSubscriptionEvent {
    data class ProductSelected(val list: ProductListInfoDto) : EditSubscriptionEvent
    data class Unsubscribe(val subscription: PurchaseSelection, val action: UnsubscribeOrderAction) : EditSubscriptionEvent
}
