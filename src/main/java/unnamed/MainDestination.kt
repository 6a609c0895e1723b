/*
 * Screens are sealed subclasses of NavigationCommand, so a when over MainDestination in this
 * module can be exhaustive without an else branch.
 */
package unnamed

import com.daldevio.datasources.entity.subscriptions.OrderStatus
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination.ProductListDetailDestinationArgs
import com.daldevio.subscriptions.order.PurchaseWithProduct
import java.time.LocalDateTime

/** Screens the main screen pushes over itself. */
sealed class MainDestination : NavigationCommand() {
    /**
     * Carries everything the details screen reads: both ids, a schedule that may be null, the
     * product lines and the order status.
     */
    data class SubscriptionDetails(
        val subscriptionId: String,
        val addressId: String,
        val schedule: LocalDateTime?,
        val details: List<PurchaseWithProduct>,
        val state: OrderStatus,
    ) : MainDestination()

    /** A product list's detail (ProductListDetailDestination). */
    data class ProductListDetail(val args: ProductListDetailDestinationArgs) : MainDestination()
}
