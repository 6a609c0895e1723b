/*
 * Declares the suspending operations a subscription data source offers: reading orders, payment
 * methods, cancellation reasons, offers and product search pages, and changing shipping,
 * purchases, promo codes and subscriptions. Every member is a suspend function, so callers must
 * invoke them from a coroutine. The interface holds no state of its own.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.CancellationReasonDataModel
import com.daldevio.datasources.entity.subscriptions.CustomerPaymentMethods
import com.daldevio.datasources.entity.subscriptions.CustomerValuesDataModel
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.entity.subscriptions.ProductSearchCollections
import com.daldevio.datasources.entity.subscriptions.ProductSearchFilters
import com.daldevio.datasources.entity.subscriptions.ProductSearchHistoryPage
import com.daldevio.datasources.entity.subscriptions.ProductSearchSortOptions
import com.daldevio.datasources.entity.subscriptions.Purchase
import com.daldevio.datasources.entity.subscriptions.ShippingAddress
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency

import java.time.LocalDate
import java.time.LocalDateTime

interface SubscriptionRepository {

    suspend fun updateShippingAddress(address: ShippingAddress, addressId: String)

    suspend fun checkIfCustomerHasGrandfatheredDiscount(): Boolean

    suspend fun getFragranceRecommendations(fragranceId: String): List<ShopifyProductData>

    suspend fun sendEditPaymentInfoEmail(addressId: String)

    suspend fun updateShippingFrequency(frequency: WeeklyOrderFrequency, orderId: String)

    suspend fun shipNow(orderId: String)

    /**
     * Takes the same three parameters as addOneTimePurchase, and the Boolean result is the only
     * outcome signal in the signature.
     */
    suspend fun createSubscription(productId: String, productVariantId: String, order: Order): Boolean

    /**
     * The new date is passed both as a LocalDateTime and as a LocalDate, and nothing in the
     * signature keeps the two consistent.
     */
    suspend fun updateShippingDate(orderId: String, newDateTime: LocalDateTime, newDate: LocalDate)

    /**
     * Both quantity and newProductVariantId are nullable, so a call may supply either, both or
     * neither.
     */
    suspend fun updateSubscription(purchase: Purchase, quantity: Int?, newProductVariantId: String?): Boolean

    suspend fun updateSubscriptionQueueStatus(subscriptionId: String, isQueueEnabled: Boolean): Boolean

    suspend fun addOneTimePurchase(productId: String, productVariantId: String, order: Order): Boolean

    suspend fun removePromoCode(addressId: String, orderId: String)

    suspend fun removeOneTimePurchase(id: String): Boolean

    suspend fun getCustomerOrders(): List<Order>

    suspend fun getPrimaryCancellationReasons(): List<CancellationReasonDataModel>

    suspend fun getSecondaryCancellationReasons(primaryCancellationReasonId: String): List<CancellationReasonDataModel>

    /**
     * The list itself is nullable, so callers must handle null separately from an empty list.
     */
    suspend fun getEligibleOffers(secondaryCancellationReasonId: String): List<EligibleOffer>?

    suspend fun cancelSubscription(subscriptionId: String)

    suspend fun applyPromoCode(code: String, addressId: String)

    suspend fun cancelOrder(orderId: String, primaryDisposition: String?, secondaryDisposition: String?)

    suspend fun getCustomerPaymentMethods(): CustomerPaymentMethods?

    suspend fun searchProducts(
        query: String,
        offset: Int,
        sortKey: ProductSearchSortOptions,
        collection: ProductSearchCollections,
        filters: ProductSearchFilters = ProductSearchFilters(),
        limit: Int = 25,
    ): ProductSearchHistoryPage

    /**
     * forceRefresh defaults to true when omitted, and searchProducts above likewise defaults
     * filters to a default-constructed ProductSearchFilters and limit to 25.
     */
    suspend fun getCustomerValues(forceRefresh: Boolean = true): CustomerValuesDataModel
}
