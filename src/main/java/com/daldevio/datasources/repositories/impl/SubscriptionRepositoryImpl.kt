/*
 * Implements the subscription repository on top of the REST subscriptions service, making one
 * network call per operation. Search and recommendations add a Shopify product lookup. Each raw
 * response goes through handleRestResponse with a call-type tag. Success is mapped to a domain
 * value, and Failure is logged and rethrown, except where specific HTTP codes become an empty
 * result, null or a domain exception. Customer values live in a cache that only
 * getCustomerValues(true) fills. The grandfathered-discount check reads only that cache, so until
 * a forced refresh succeeds, orders, search and recommendations pass false as the grandfathered
 * flag to the product repository.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.datasources.entity.InvalidShippingAddressException
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.CancellationReasonDataModel
import com.daldevio.datasources.entity.subscriptions.CustomerPaymentMethods
import com.daldevio.datasources.entity.subscriptions.CustomerValuesDataModel
import com.daldevio.datasources.entity.subscriptions.EligibleOffer
import com.daldevio.datasources.entity.subscriptions.InvalidPromoCodeException
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.entity.subscriptions.OrderFrequencyUnit
import com.daldevio.datasources.entity.subscriptions.OrderStatus
import com.daldevio.datasources.entity.subscriptions.ProductSearchCollections
import com.daldevio.datasources.entity.subscriptions.ProductSearchFilters
import com.daldevio.datasources.entity.subscriptions.ProductSearchHistoryPage
import com.daldevio.datasources.entity.subscriptions.ProductSearchSortOptions
import com.daldevio.datasources.entity.subscriptions.Purchase
import com.daldevio.datasources.entity.subscriptions.PurchaseType
import com.daldevio.datasources.entity.subscriptions.ShippingAddress
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import com.daldevio.datasources.entity.subscriptions.asCustomerPaymentMethods
import com.daldevio.datasources.entity.subscriptions.asCustomerValues
import com.daldevio.datasources.entity.subscriptions.asEligibleOffers
import com.daldevio.datasources.entity.subscriptions.asOrder
import com.daldevio.datasources.entity.subscriptions.toDomain
import com.daldevio.datasources.entity.subscriptions.toRequest
import com.daldevio.datasources.repositories.ShopifyProductRepository
import com.daldevio.datasources.repositories.SubscriptionRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.exception.DefaultRetrofitHttpException
import com.daldevio.rest.services.subscriptions.ApplyPromoCodeRequest
import com.daldevio.rest.services.subscriptions.CancelChargeRequestEntity
import com.daldevio.rest.services.subscriptions.CancelSubscriptionRequest
import com.daldevio.rest.services.subscriptions.CreateSubscriptionRequestEntity
import com.daldevio.rest.services.subscriptions.FilterValueDto
import com.daldevio.rest.services.subscriptions.FragranceRecommendationRequestEntity
import com.daldevio.rest.services.subscriptions.FragranceRecommendationVariantIdRequest
import com.daldevio.rest.services.subscriptions.GetCustomerHashRequestEntity
import com.daldevio.rest.services.subscriptions.KlevuRecordDto
import com.daldevio.rest.services.subscriptions.KlevuSearchRequestEntity
import com.daldevio.rest.services.subscriptions.OneTimePurchaseRequestEntity
import com.daldevio.rest.services.subscriptions.RemovePromoCodeRequest
import com.daldevio.rest.services.subscriptions.SendEditPaymentInfoEmailRequest
import com.daldevio.rest.services.subscriptions.SnoozeChargeRequest
import com.daldevio.rest.services.subscriptions.UpdateShippingFrequencyRequest
import com.daldevio.rest.services.subscriptions.UpdateSubscriptionRequestEntity
import com.daldevio.rest.services.subscriptions.UpdateSubscriptionValuesRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.RestResult
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

import timber.log.Timber

/**
 * Koin creates one instance per "userSession" scope and binds it as SubscriptionRepository, so the
 * customer-values cache is shared by every caller within that scope and lives no longer than it.
 */
@Scope(name = "userSession")
@Scoped(binds = [SubscriptionRepository::class])
internal class SubscriptionRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val shopifyProductRepository: ShopifyProductRepository,
) : SubscriptionRepository, Loggable {

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "SubscriptionRepositoryImpl"

    /**
     * Guards only the forced-refresh path of getCustomerValues; reads of the cache through
     * getCustomerValues(false) do not take this lock.
     */
    private val cacheMutex = Mutex()
    /**
     * Null until the first successful forced refresh. This class never clears it, only replaces it
     * with a newer successful result.
     */
    private var customerValuesCache: CustomerValuesDataModel? = null
    /**
     * Produces a four-digit year, two-digit month and two-digit day joined by dashes; only
     * updateShippingDate uses it, for the new charge date sent in the request body.
     */
    private val shippingDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US)

    // Keeps only products that are for sale and carry none of the tags hidden from search
    private fun applyKlevuFilters(products: List<ShopifyProductData>): List<ShopifyProductData> {
        // The set is built again on every call. A product is dropped when any single tag equals
        // one of these values exactly.
        val blockedTags = setOf(
            "__noindex", "remove-search", "type_Legacy", "remove-subs")
        // Tag matching is case-sensitive, so "Remove-Search" would not block a product. A product
        // that is not available for sale is dropped whatever its tags.
        return products.filter { it.availableForSale && it.tags.none { tag -> tag in blockedTags } }
    }

    /**
     * Shared Failure handler for calls whose success carries no value. Success is ignored; Failure
     * is logged under functionName and the original throwable is rethrown. Callers invoke it only
     * from their Failure branch, so that branch always ends in a throw.
     */
    private fun handleNoResponseRequest(functionName: String, response: RestResult<*>) {
        if (response is Failure) {
            Timber.e(
                loggable = this,
                message = "Error in fetching $functionName",
                t = response.throwable,
                functionName = functionName
            )
            throw response.throwable
        }
    }

    // A record is usable when it is not a sample, is in stock and has a product code
    // of three alphanumerics followed by H, S or C
    private fun isValidForProcessing(record: KlevuRecordDto, checkIsFragrance: Boolean = false): Boolean {
        val isNotSample = record.type != "Sample"
        // A null inStock counts as out of stock.
        val isInStock = record.inStock == true
        // The regex must match the whole sku. "AB1H" passes, while "ab1H" (lowercase), "AB12H"
        // (four characters before the letter) and a null sku all fail.
        val hasProductCode = record.sku?.matches(Regex("^[A-Z0-9]{3}[HSC]$")) == true
        // With checkIsFragrance false, any type other than "Sample" passes, including null. With
        // it true, as in searchProducts, a null type fails and the type must contain "fragrance"
        // in any case.
        val isFragrance = if (checkIsFragrance) record.type?.contains("fragrance", ignoreCase = true) == true else true
        return isNotSample && isInStock && hasProductCode && isFragrance
    }

    /**
     * Adds the variant once (quantity 1) to the order's address. A null scheduledAt is sent as an
     * empty string. On Success the result is read from the raw response object; on Failure the
     * error is logged and rethrown.
     */
    override suspend fun addOneTimePurchase(productId: String, productVariantId: String, order: Order): Boolean {
        val oneTimePurchaseRequestEntity = OneTimePurchaseRequestEntity(
            addressId = order.addressId,
            scheduledAt = order.scheduledAt?.format(DateTimeFormatter.ISO_LOCAL_DATE) ?: "",
            variantId = productVariantId,
            productId = productId,
            quantity = 1
        )

        // The raw response is kept in its own variable because the Success branch reads
        // isSuccessful() from it, not from the mapped result.
        val apiResponse = apiProvider.subscriptionsService.addOneTimePurchase(oneTimePurchaseRequestEntity)
        return when (val response = apiResponse
            .handleRestResponse("com.daldevio.android.call_type.one_time_purchase")) {
            is Success -> {
                apiResponse.isSuccessful()
            }

            is Failure -> {
                Timber.e(
                    loggable = this,
                    message = "Error when adding one time purchase",
                    t = response.throwable,
                    functionName = "addOneTimePurchase"
                )
                throw response.throwable
            }
        }
    }

    override suspend fun applyPromoCode(code: String, addressId: String) {
        when (val response = apiProvider.subscriptionsService.applyPromoCode(
                addressId,
                ApplyPromoCodeRequest(code)
            )
            .handleRestResponse("com.daldevio.android.call_type.apply_promo_code")) {

            is Success -> {}

            is Failure -> {
                // HTTP 422 becomes InvalidPromoCodeException without an error log. Any other
                // failure is logged and rethrown unchanged.
                if (response.throwable is DefaultRetrofitHttpException &&
                    response.throwable.code == 422
                ) {
                    throw InvalidPromoCodeException()
                }

                Timber.e(
                    loggable = this,
                    message = "Error applying promo code",
                    t = response.throwable,
                    functionName = "applyPromoCode",
                )
                throw response.throwable
            }
        }
    }

    /**
     * Both dispositions may be null and are passed through as given.
     */
    override suspend fun cancelOrder(orderId: String, primaryDisposition: String?, secondaryDisposition: String?) {
        when (val response = apiProvider.subscriptionsService.cancelCharge(
                orderId, CancelChargeRequestEntity(
                    primaryDisposition = primaryDisposition,
                    secondaryDisposition = secondaryDisposition
                )
            )
            .handleRestResponse("com.daldevio.android.call_type.cancel_charge")) {
            is Success -> Unit
            is Failure -> {
                // The order id goes into the log's extra map so the failing charge can be
                // identified; the throwable is then rethrown.
                Timber.e(this, "Error in cancelling order", response.throwable, "cancelOrder", mapOf(
                        "order_id" to orderId
                    ))
                throw response.throwable
            }
        }
    }

    override suspend fun cancelSubscription(subscriptionId: String) {
        // The body carries the raw value of OrderStatus.CANCELLED as the new status.
        when (val response = apiProvider.subscriptionsService.cancelSubscription(
            subscriptionId, CancelSubscriptionRequest(
                OrderStatus.CANCELLED.rawValue
            )
            )
            .handleRestResponse("com.daldevio.android.call_type.cancel_subscription")) {
            is Success -> Unit
            is Failure -> {
                handleNoResponseRequest("cancelSubscription", response)
            }
        }
    }

    /**
     * Makes no network call: it reads the cached customer values. It returns true only when the
     * grandfathered discount has no cancellation date and was active at the cutoff date.
     */
    override suspend fun checkIfCustomerHasGrandfatheredDiscount(): Boolean {
        return try {
            val customerValues = getCustomerValues(false)
            customerValues.subscriptionDiscountGrandfathered.cancellationDate == null && customerValues.subscriptionDiscountGrandfathered.activeAtCutoffDate
        } catch (ignored: Exception) {
            false
        }
    }

    override suspend fun createSubscription(productId: String, productVariantId: String, order: Order): Boolean {
        // productVariantId.toLong() and order.addressId.toInt() throw NumberFormatException on
        // non-numeric input before any request is made. A non-numeric productId is sent as 0
        // instead. Only the first purchase supplies the interval. With no purchases the request
        // falls back to every 4 weeks, and a first purchase with frequency 2 sends 2 for both the
        // order and charge intervals.
        val createSubscriptionRequestEntity = CreateSubscriptionRequestEntity(
            shopifyVariantId = productVariantId.toLong(),
            shopifyProductId = productId.toLongOrNull() ?: 0L,
            nextChargeScheduledAt = order.scheduledAt?.format(DateTimeFormatter.ISO_LOCAL_DATE) ?: "",
            orderIntervalUnit = order.purchases.firstOrNull()?.orderFrequencyUnit?.rawValue ?: OrderFrequencyUnit.WEEK.rawValue,
            quantity = 1,
            addressId = order.addressId.toInt(),
            orderIntervalFrequency = order.purchases.firstOrNull()?.orderFrequency ?: 4,
            chargeIntervalFrequency = order.purchases.firstOrNull()?.orderFrequency ?: 4
        )

        val apiResponse = apiProvider.subscriptionsService.createSubscription(createSubscriptionRequestEntity)
        return when (val response = apiResponse
            .handleRestResponse("com.daldevio.android.call_type.create_subscription")) {
            is Success -> {
                apiResponse.isSuccessful()
            }

            is Failure -> {
                Timber.e(
                    loggable = this,
                    message = "Error when creating a subscription",
                    t = response.throwable,
                    functionName = "createSubscription",
                )
                throw response.throwable
            }
        }
    }

    /**
     * Builds orders in three steps: load charges, warm the Shopify product data for their
     * variants, then attach subscription values. Only a failure in the first step is fatal.
     */
    override suspend fun getCustomerOrders(): List<Order> {
        val chargesResponse = apiProvider.subscriptionsService.getCharges()
            .handleRestResponse("com.daldevio.android.call_type.get_charges")

        val charges = when (chargesResponse) {
            is Success -> {
                // A successful response with a null body or null charges gives no orders.
                chargesResponse.value?.charges ?: emptyList()
            }

            is Failure -> {
                // HTTP 400 on the charges call is treated as "no orders" and returns an empty list
                // without logging.
                if (chargesResponse.throwable is DefaultRetrofitHttpException &&
                    chargesResponse.throwable.code == 400
                ) {
                    return emptyList()
                } else {
                    Timber.e(
                        loggable = this,
                        message = "Error fetching charges",
                        t = chargesResponse.throwable,
                        functionName = "getCustomerOrders"
                    )
                    throw chargesResponse.throwable
                }
            }
        }
        // Returning here skips both the product warm-up and the subscription-values request.
        if (charges.isEmpty()) return emptyList()

        // Charges with null line items contribute nothing; every other line item is flattened into
        // one list.
        val lineItems = charges.mapNotNull { it.lineItems }.flatten()
        // Warms up the product data for the charged variants; failures are not fatal
        try {
            val variantIds = lineItems.mapNotNull { it.shopifyVariantId }
            // The grandfathered flag comes from the cache, so it is false until customer values
            // have been force-refreshed. The fetched products are not used here, so only the side
            // effect of the call matters.
            val isGrandfathered = checkIfCustomerHasGrandfatheredDiscount()
            shopifyProductRepository.fetchProductDataByIds(
                variantIds, ShopifyContext.SUBSCRIPTION_PORTAL, isGrandfathered
            )
        } catch (e: Exception) {
            Timber.w(this, "Error pre-fetching Shopify products", e)
        }

        // Line items with a null type, or a type that does not map to SUBSCRIPTION, are left out.
        val subscriptionLineItems = lineItems.filter { lineItem ->
            lineItem.type?.let { type -> PurchaseType.fromRawValue(type) == PurchaseType.SUBSCRIPTION } ?: false
        }
        // Ids are comma-joined with duplicates kept, for example items with ids 101, 101 and 102
        // give "101,101,102". Items with a null subscription id are skipped.
        val subscriptionIdsString = subscriptionLineItems.mapNotNull { it.subscriptionId }.joinToString(",")
        // When no subscription ids remain, the second request is skipped and every order is built
        // with an empty values map.
        if (subscriptionIdsString.isEmpty()) {
            return charges.map { it.asOrder(emptyMap()) }
        }

        // A failure of this second call is logged but not thrown. The orders are still returned,
        // built with an empty values map.
        return when (val subscriptionValuesResponse =
            apiProvider.subscriptionsService.getSubscriptionValues(subscriptionIdsString)
            .handleRestResponse("com.daldevio.android.call_type.get_subscription_values")) {
            is Success -> {
                val subscriptionValues = subscriptionValuesResponse.value ?: emptyMap()
                charges.map { it.asOrder(subscriptionValues) }
            }
            is Failure -> {
                Timber.e(
                    loggable = this,
                    message = "Error fetching subscription values",
                    t = subscriptionValuesResponse.throwable,
                    functionName = "getCustomerOrders"
                )
                charges.map { it.asOrder(emptyMap()) }
            }
        }
    }

    override suspend fun getCustomerPaymentMethods(): CustomerPaymentMethods? {
        // Asks for the customer hash with payment data included.
        return when (val response = apiProvider.subscriptionsService.getCustomerHash(
            GetCustomerHashRequestEntity(getPayment = true)
        ).handleRestResponse("com.daldevio.android.call_type.get_customer_hash")) {
            is Success -> {
                // A null body or a null customer gives null.
                response.value?.customer?.asCustomerPaymentMethods()
            }

            is Failure -> {
                // HTTP 400 or 404 means "no payment methods" and returns null without logging. Any
                // other failure is logged and rethrown.
                if (response.throwable is DefaultRetrofitHttpException &&
                    (response.throwable.code == 400 ||
                        response.throwable.code == 404)
                ) {
                    null
                } else {
                    Timber.e(
                        loggable = this,
                        message = "Error fetching customer",
                        t = response.throwable,
                        functionName = "getCustomerPaymentMethods"
                    )
                    throw response.throwable
                }
            }
        }
    }

    override suspend fun getCustomerValues(forceRefresh: Boolean): CustomerValuesDataModel {
        // Without forceRefresh, nothing is fetched. The cached value is returned, or
        // IllegalStateException is thrown if no refresh has succeeded yet.
        if (!forceRefresh) {
            return customerValuesCache ?: throw IllegalStateException("Customer values are null")
        }

        // Concurrent forced refreshes run one after another, each making its own request. The last
        // one to finish decides the cached value.
        cacheMutex.withLock {
            val response = apiProvider.subscriptionsService.getCustomerValues()
                .handleRestResponse("com.daldevio.android.call_type.get_customer_values")

            val result = when (response) {
                is Success -> {
                    // A null body, or a body that asCustomerValues cannot map, throws
                    // IllegalStateException and leaves the cache unchanged.
                    val body = response.value ?: throw IllegalStateException("Customer values are null")
                    body.asCustomerValues() ?: throw IllegalStateException("Customer values are null")
                }

                is Failure -> {
                    Timber.e(
                        loggable = this,
                        message = "Error when fetching customer values",
                        t = response.throwable,
                        functionName = "getCustomerValues"
                    )
                    // A failed refresh keeps whatever value was cached before, so later non-forced
                    // reads still see the older data.
                    throw response.throwable
                }
            }

            // The cache is written only after a fully successful mapping, inside the lock.
            customerValuesCache = result
            return result
        }
    }

    override suspend fun getEligibleOffers(secondaryCancellationReasonId: String): List<EligibleOffer> {
        val response = apiProvider.subscriptionsService.getEligibleOffers(secondaryCancellationReasonId)
            .handleRestResponse("com.daldevio.android.call_type.get_eligible_offers")

        return when (response) {
            is Success -> {
                // A null body gives an empty list. Only the count of offers is logged, not their
                // contents.
                val offers = response.value?.asEligibleOffers() ?: emptyList()
                Timber.i(this, "Received eligible offers", null, "getEligibleOffers", mapOf("offers_count" to offers.size))
                offers
            }

            is Failure -> {
                // HTTP 422 is treated as "no offers for this reason" and returns an empty list
                // without logging. Other failures are logged and rethrown.
                if (response.throwable is DefaultRetrofitHttpException &&
                    response.throwable.code == 422
                ) {
                    emptyList()
                } else {
                    Timber.e(
                        loggable = this,
                        message = "Error when fetching eligible offers",
                        t = response.throwable,
                        functionName = "getEligibleOffers",
                    )
                    throw response.throwable
                }
            }
        }
    }

    override suspend fun getFragranceRecommendations(fragranceId: String): List<ShopifyProductData> {
        // Asks for recommendations based on the single given variant id.
        val response = apiProvider.subscriptionsService.getFragranceRecommendations(
                FragranceRecommendationRequestEntity(
                    variantIds = listOf(FragranceRecommendationVariantIdRequest(fragranceId))
                )
            ).handleRestResponse("com.daldevio.android.call_type.get_fragrance_recommendations")

        return when (response) {
            is Success -> {
                // Read from the cache, so this is false until customer values have been
                // force-refreshed.
                val isGrandfathered = checkIfCustomerHasGrandfatheredDiscount()
                // The fragrance-type check is off here, so any in-stock, non-sample record with a
                // valid product code is kept. A null body or null records still leads to a product
                // fetch, with an empty id list.
                val variantIds = response.value?.records
                    ?.filter { isValidForProcessing(it) }
                    ?.map { it.id } ?: emptyList()
                // Uses the SHOPPING context, whereas searchProducts and getCustomerOrders use
                // SUBSCRIPTION_PORTAL. The fetched products are then filtered again by
                // availability and tags.
                val shopifyProducts = shopifyProductRepository.fetchProductDataByIds(
                    variantIds = variantIds,
                    shopifyContext = ShopifyContext.SHOPPING,
                    hasGrandfatheredDiscount = isGrandfathered
                )
                applyKlevuFilters(shopifyProducts)
            }
            is Failure -> {
                Timber.e(
                    loggable = this,
                    message = "Error when fetching fragrance recommendations",
                    t = response.throwable,
                    functionName = "getFragranceRecommendations",
                )
                throw response.throwable
            }
        }
    }

    override suspend fun getPrimaryCancellationReasons(): List<CancellationReasonDataModel> {
        val response = apiProvider.subscriptionsService.getPrimaryCancellationReasons()
            .handleRestResponse("com.daldevio.android.call_type.get_primary_cancellation_reasons")

        return when (response) {
            is Success -> {
                // A null body gives an empty list. Failures have no status-code special case and
                // are always logged and rethrown.
                response.value?.map { it.toDomain() } ?: emptyList()
            }
            is Failure -> {
                Timber.e(
                    loggable = this,
                    message = "Error when fetching primary cancellation reasons",
                    t = response.throwable,
                    functionName = "getPrimaryCancellationReasons",
                )
                throw response.throwable
            }
        }
    }

    override suspend fun getSecondaryCancellationReasons(primaryCancellationReasonId: String): List<CancellationReasonDataModel> {
        val response = apiProvider.subscriptionsService.getSecondaryCancellationReasons(primaryCancellationReasonId)
            .handleRestResponse("com.daldevio.android.call_type.get_secondary_cancellation_reasons")

        return when (response) {
            is Success -> {
                // Same shape as the primary reasons call, keyed by the chosen primary reason id.
                response.value?.map { it.toDomain() } ?: emptyList()
            }

            is Failure -> {
                Timber.e(
                    loggable = this,
                    message = "Error when fetching secondary cancellation reasons",
                    t = response.throwable,
                    functionName = "getSecondaryCancellationReasons",
                )
                throw response.throwable
            }
        }
    }

    override suspend fun removeOneTimePurchase(id: String): Boolean {
        // Same pattern as addOneTimePurchase: the result comes from the raw response's
        // isSuccessful() on Success, and failures are logged and rethrown.
        val apiResponse = apiProvider.subscriptionsService.removeOneTimePurchase(id)
        return when (val response = apiResponse
            .handleRestResponse("com.daldevio.android.call_type.remove_one_time_purchase")) {
            is Success -> {
                apiResponse.isSuccessful()
            }

            is Failure -> {
                Timber.e(
                    loggable = this,
                    message = "Error when removing one time purchase",
                    t = response.throwable,
                    functionName = "removeOneTimePurchase"
                )
                throw response.throwable
            }
        }
    }

    override suspend fun removePromoCode(addressId: String, orderId: String) {
        // Both ids must parse as Int. A value such as "abc" throws IllegalArgumentException from
        // requireNotNull before any request is sent.
        val intAddressId = requireNotNull(addressId.toIntOrNull()) { "Invalid addressId: $addressId" }
        val intOrderId = requireNotNull(orderId.toIntOrNull()) { "Invalid orderId: $orderId" }
        // The order id is sent as the charge id.
        when (val response = apiProvider.subscriptionsService.removePromoCode(
                RemovePromoCodeRequest(
                    addressId = intAddressId,
                    chargeId = intOrderId
                )
            )
            .handleRestResponse("com.daldevio.android.call_type.remove_promo_code")) {
            is Success -> Unit
            is Failure -> handleNoResponseRequest("removePromoCode", response)
        }
    }

    override suspend fun searchProducts(
        query: String,
        offset: Int,
        sortKey: ProductSearchSortOptions,
        collection: ProductSearchCollections,
        filters: ProductSearchFilters,
        limit: Int
    ): ProductSearchHistoryPage {
        // Each entry of the filters map becomes one FilterValueDto. The collection and sort key
        // are sent as their raw values.
        val searchResponse = when (val response = apiProvider.subscriptionsService.klevuSearch(
                KlevuSearchRequestEntity(
                    term = query,
                    collection = collection.value,
                    filterValues = filters.toMap().map { (key, value) -> FilterValueDto(key, value) },
                    offset = offset,
                    limit = limit,
                    activeSortKey = sortKey.rawValue
                )
            ).handleRestResponse("com.daldevio.android.call_type.klevu_search")) {
            is Success -> {
                // The body may be null. In that case no ids are fetched, the page is empty and
                // hasNextPage is false.
                response.value
            }

            is Failure -> {
                Timber.e(
                    loggable = this,
                    message = "Error when searching products",
                    t = response.throwable,
                    functionName = "searchProducts",
                )
                throw response.throwable
            }
        }

        // Read from the cache, like the other product lookups, so it is false until a forced
        // refresh has succeeded.
        val isGrandfathered = checkIfCustomerHasGrandfatheredDiscount()
        // Unlike getFragranceRecommendations, the fragrance-type check is on here, so records with
        // a null or non-fragrance type are dropped.
        val variantIds = searchResponse?.records
            ?.filter { isValidForProcessing(it, checkIsFragrance = true) }
            ?.map { it.id } ?: emptyList()
        val shopifyProducts = shopifyProductRepository.fetchProductDataByIds(
            variantIds = variantIds, shopifyContext = ShopifyContext.SUBSCRIPTION_PORTAL, hasGrandfatheredDiscount = isGrandfathered
        )
        // Products can be removed at both the record stage and the product stage, so a page may
        // hold fewer products than limit, and may even be empty while hasNextPage is true.
        val filtered = applyKlevuFilters(shopifyProducts)
        // The next offset always advances by the requested limit, not by the number of products
        // kept. For example, offset 20 with limit 20 gives 40. More data is reported whenever the
        // search returned at least one record, before any filtering.
        return ProductSearchHistoryPage(
            products = filtered,
            hasNextPage = !searchResponse?.records.isNullOrEmpty(),
            offset = offset + limit
        )
    }

    override suspend fun sendEditPaymentInfoEmail(addressId: String) {
        // Success carries nothing to return; failures are logged and rethrown through
        // handleNoResponseRequest.
        when (val response = apiProvider.subscriptionsService.sendEditPaymentInfoEmail(
                SendEditPaymentInfoEmailRequest(addressId = addressId)
            )
            .handleRestResponse("com.daldevio.android.call_type.send_edit_payment_info_email")) {
            is Success -> Unit
            is Failure -> handleNoResponseRequest("sendEditPaymentInfoEmail", response)
        }
    }

    override suspend fun shipNow(orderId: String) {
        // Only the order id is sent. Failures are logged and rethrown through
        // handleNoResponseRequest.
        when (val response = apiProvider.subscriptionsService.shipNow(
            orderId
            )
            .handleRestResponse("com.daldevio.android.call_type.ship_now")) {
            is Success -> Unit
            is Failure -> handleNoResponseRequest("shipNow", response)
        }

    }

    override suspend fun updateShippingAddress(address: ShippingAddress, addressId: String) {
        when (val response = apiProvider.subscriptionsService.updateShippingAddress(
                addressId,
                address.toRequest()
            )
            .handleRestResponse("com.daldevio.android.call_type.update_shipping_address")) {

            is Success -> {}

            is Failure -> {
                // HTTP 422 is logged as a warning, not an error, and is turned into
                // InvalidShippingAddressException. Every other failure is logged as an error and
                // rethrown unchanged.
                if (response.throwable is DefaultRetrofitHttpException &&
                    response.throwable.code == 422
                ) {
                    Timber.w(
                        loggable = this,
                        message = "Error shipping address is invalid",
                        t = response.throwable,
                        functionName = "updateShippingAddress",
                    )
                    throw InvalidShippingAddressException()
                }

                Timber.e(
                    loggable = this,
                    message = "Error updating shipping address",
                    t = response.throwable,
                    functionName = "updateShippingAddress",
                )
                throw response.throwable
            }
        }
    }

    override suspend fun updateShippingDate(orderId: String, time: LocalDateTime, date: LocalDate) {
        // The new charge date goes in the request body, formatted as year-month-day with dashes.
        val formattedDate = date.format(shippingDateFormatter)
        val dateRequest = SnoozeChargeRequest(newChargeDate = formattedDate)

        // The time is sent as a separate argument in ISO local date-time form, meaning a date, the
        // letter T, then the time. It carries its own date part, independent of the date
        // parameter.
        val formattedTime = time.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        val response = apiProvider.subscriptionsService.snoozeCharge(orderId, formattedTime, dateRequest)
            .handleRestResponse("com.daldevio.android.call_type.snooze_charge")

        when (response) {
            is Success -> {}
            is Failure -> {
                handleNoResponseRequest(functionName = "updateShippingDate", response = response)
            }
        }
    }

    override suspend fun updateShippingFrequency(frequency: WeeklyOrderFrequency, orderId: String) {
        // The single weekly rawValue is sent as a string for both the order and charge intervals,
        // with the unit fixed to "week". A rawValue of 4 sends "4", "4" and "week".
        val response = apiProvider.subscriptionsService.updateShippingFrequency(
            orderId,
            UpdateShippingFrequencyRequest(
                orderIntervalFrequency = frequency.rawValue.toString(),
                chargeIntervalFrequency = frequency.rawValue.toString(),
                orderIntervalUnit = "week",
            )
            ).handleRestResponse("com.daldevio.android.call_type.update_shipping_frequency")

        when (response) {
            is Success -> {}
            is Failure -> {
                handleNoResponseRequest(functionName = "updateShippingFrequency", response = response)
            }
        }
    }

    override suspend fun updateSubscription(purchase: Purchase, quantity: Int?, newProductVariantId: String?): Boolean {
        // The defaults differ from createSubscription. A null frequency becomes 4, but a null unit
        // becomes an empty string rather than WEEK. A null quantity is passed through as null. A
        // non-numeric newProductVariantId becomes null instead of throwing.
        val apiResponse = apiProvider.subscriptionsService.updateSubscription(
                purchase.id, UpdateSubscriptionRequestEntity(
                    nextChargeScheduledAt = purchase.nextChargeScheduledAt?.format(DateTimeFormatter.ISO_LOCAL_DATE)
                        ?: "",
                    orderIntervalFrequency = purchase.orderFrequency ?: 4,
                    chargeIntervalFrequency = purchase.orderFrequency ?: 4,
                    orderIntervalUnit = purchase.orderFrequencyUnit?.rawValue ?: "",
                    quantity = quantity,
                    shopifyVariantId = newProductVariantId?.toLongOrNull()
                )
            )
        // As with the one-time purchase calls, the returned Boolean comes from the raw response's
        // isSuccessful().
        return when (val response = apiResponse
            .handleRestResponse("com.daldevio.android.call_type.update_subscription")) {
            is Success -> {
                apiResponse.isSuccessful()
            }

            is Failure -> {
                Timber.e(
                    loggable = this,
                    message = "Error when updating the subscription",
                    t = response.throwable,
                    functionName = "updateSubscription",
                )
                throw response.throwable
            }
        }
    }

    override suspend fun updateSubscriptionQueueStatus(subscriptionId: String, isQueueEnabled: Boolean): Boolean {
        // Returns the queue flag echoed in the response body, not the requested one. A successful
        // call with an empty body throws IllegalArgumentException.
        return when (
            val response = apiProvider.subscriptionsService.updateSubscriptionValues(
                subscriptionId,
                UpdateSubscriptionValuesRequestEntity(
                    isQueueEnabled = isQueueEnabled
                )
            ).handleRestResponse("com.daldevio.android.call_type.update_subscription_values")
        ) {
            is Success -> {
                (response.value ?: throw IllegalArgumentException("API returned successful status with an empty body")).isQueueEnabled
            }
            is Failure -> {
                // The subscription id and the requested status go into the log's extra map before
                // the throwable is rethrown.
                Timber.e(this, "Error when updating subscription queue status", response.throwable, "updateSubscriptionQueueStatus", mapOf(
                        "subscription_id" to subscriptionId,
                        "status" to isQueueEnabled
                    ))
                throw response.throwable
            }
        }
    }
}
