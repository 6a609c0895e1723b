/*
 * Builds one list of a customer's upcoming orders, each paired with its payment details and
 * product data for every purchase. After the requested delay, payment methods are fetched first;
 * if there are none, a single empty response is emitted and no orders are read. Otherwise the
 * orders are loaded, all their variant ids go into one product lookup, and the results are matched
 * back to each purchase by variant id.
 */
package com.daldevio.subscriptions.upcomingorders

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.repositories.ShopifyProductRepository
import com.daldevio.datasources.repositories.SubscriptionRepository
import com.daldevio.subscriptions.order.PurchaseWithProduct
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import unnamed.PurchaseSelection
import kotlin.time.Duration

@Factory
class GetUpcomingOrdersUseCase(
    @ScopeId(name = "userSessionId") private val subscriptionRepository: SubscriptionRepository,
    @ScopeId(name = "userSessionId") private val shopifyRepository: ShopifyProductRepository
) : FlowUseCase<GetUpcomingOrdersUseCase.DelayRequestValues, GetUpcomingOrdersUseCase.UpcomingOrdersResponse>() {

    class DelayRequestValues(val delay: Duration) : UseCase.RequestValues

    override fun executeUseCase(requestValues: DelayRequestValues?): Flow<UpcomingOrdersResponse> = flow {
        withRequestValues(requestValues) { values ->
            // Wait before loading the orders
            delay(values.delay)
            val paymentMethods = subscriptionRepository.getCustomerPaymentMethods()
            // A null result ends the flow after one emission with paymentMethodsFound set to
            // false, so orders and products are never requested.
            if (paymentMethods == null) {
                emit(UpcomingOrdersResponse(paymentMethodsFound = false, upcomingOrders = emptyList()))
                return@withRequestValues
            }

            val orders = subscriptionRepository.getCustomerOrders()

            // Variant ids repeated across orders are passed on unchanged, and the later
            // associateBy keeps only the last fetched entry for each variantId.
            val allPurchaseIds = orders.flatMap { it.purchases.map { it.shopifyVariantId } }

            val priceShopifyContext = ShopifyContext.SUBSCRIPTION_PORTAL
            val hasGrandfatheredDiscount = subscriptionRepository.checkIfCustomerHasGrandfatheredDiscount()
            val shopifyProductsData = shopifyRepository.fetchProductDataByIds(
                allPurchaseIds,
                priceShopifyContext,
                hasGrandfatheredDiscount
            )
                .associateBy { it.variantId }

            val purchaseSelections = orders.map { order ->
                val paymentDetails = paymentMethods.getPaymentDetails(order.addressId)

                val purchases = order.purchases.map { purchase ->
                    val shopifyProductData = shopifyProductsData[purchase.shopifyVariantId]
                    PurchaseWithProduct(
                        purchase,
                        shopifyProductData?.copy(quantity = purchase.quantity)
                    )
                }

                PurchaseSelection(order, paymentDetails, purchases)
            }

            emit(UpcomingOrdersResponse(paymentMethodsFound = true, upcomingOrders = purchaseSelections))
        }
    }

    class UpcomingOrdersResponse(
        val paymentMethodsFound: Boolean,
        val upcomingOrders: List<PurchaseSelection>
    ) : UseCase.ResponseValues
}
