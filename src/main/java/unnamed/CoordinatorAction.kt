/*
 * A closed set of actions, so a when over them can be exhaustive: seven carry no data, and five
 * carry the order, address or promo code ids the receiver needs.
 */
package unnamed

/** What a subscriptions sheet or screen tells the tab through the coordinator (CoordinatorViewModel). */
sealed interface CoordinatorAction {
    data object Dismiss : CoordinatorAction
    data object CancelSubscription : CoordinatorAction
    data object CreateSubscription : CoordinatorAction
    data object PostponeOrders : CoordinatorAction
    data object SkipOrders : CoordinatorAction
    data object SubscribePostponedOrder : CoordinatorAction
    data object SyncOrderData : CoordinatorAction
    data class OrderSelected(val orderId: String) : CoordinatorAction
    data class ShipNow(val orderId: String) : CoordinatorAction
    data class SaveFrequency(val orderId: String) : CoordinatorAction
    data class EditAddress(val orderId: String, val addressId: String) : CoordinatorAction
    /**
     * The promo code may be null, while the address id is always given.
     */
    data class ApplyPromoCode(val addressId: String, val promoCode: String?) : CoordinatorAction
}
