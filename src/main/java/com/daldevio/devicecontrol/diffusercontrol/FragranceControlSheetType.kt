/*
 * Models each bottom sheet that the fragrance control screen can show as one case of a sealed
 * interface. Cases that need no input are data objects. Cases that need product, order or purchase
 * data are data classes, and their fields carry that data to the sheet. The shared gesturesEnabled
 * property maps every case to a fixed Boolean through one exhaustive when, so the flag depends
 * only on which case is chosen and never on its field values.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.subscriptions.Purchase
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.order.PurchaseWithProduct
import com.daldevio.subscriptions.shipnow.ShipNowFlowStep
import unnamed.PurchaseSelection
import java.time.LocalDateTime
import kotlin.random.Random

sealed interface FragranceControlSheetType {
    /**
     * The when has no else branch, so a new case will not compile until it is added to one of the
     * two groups below; for example, Timer yields false and FragranceFaq yields true.
     */
    val gesturesEnabled: Boolean
        get() = when (this) {
            ScentNotes, Timer, LearnMoreAboutFragrances, DiffuserOfflineTroubleshoot, is FragranceRuntime, OrderHistory,
            is ProductDetail, is Cart, is SwapFragranceProduct, is TrackOrderPackage, OutOfStockProduct,
            is ProductListDetail, is LearnAboutSubscription, BayConfigSelection -> false

            DefaultAndScheduleControllerConflict, StartTimerConflict, AutoAlternateFragrancesInformation, FragranceFaq,
            is ShipOrderNow, is UpcomingOrderFragranceDetail, is Unsubscribe, UnsubscribeSuccess -> true
        }

    /**
     * Equality includes the flag, so FragranceRuntime(true) and FragranceRuntime() are different
     * values.
     */
    data class FragranceRuntime(val forceGetInitialData: Boolean = false) : FragranceControlSheetType

    data object Timer : FragranceControlSheetType
    data class ProductListDetail(val productList: ProductListInfoDto) : FragranceControlSheetType

    data object ScentNotes : FragranceControlSheetType
    data object AutoAlternateFragrancesInformation : FragranceControlSheetType
    data object DefaultAndScheduleControllerConflict : FragranceControlSheetType
    data object StartTimerConflict : FragranceControlSheetType
    data object DiffuserOfflineTroubleshoot : FragranceControlSheetType
    data object LearnMoreAboutFragrances : FragranceControlSheetType
    data object FragranceFaq : FragranceControlSheetType
    data object OutOfStockProduct : FragranceControlSheetType
    data object UnsubscribeSuccess : FragranceControlSheetType
    data object OrderHistory : FragranceControlSheetType
    /** Opened by the control screen's openBayConfigSelection; no file draws a sheet for it yet. */
    data object BayConfigSelection : FragranceControlSheetType
    /**
     * The default searchSessionId is drawn fresh each time the class is constructed, and it takes
     * part in equals and hashCode. Two sheets built from the same order and product are therefore
     * unequal unless the id is passed in, while copy keeps the existing id.
     */
    data class SwapFragranceProduct(
        val upcomingOrder: PurchaseSelection,
        val purchaseWithProduct: PurchaseWithProduct,
        val searchSessionId: Long = Random.nextLong(),
    ) : FragranceControlSheetType
    /**
     * The order and purchase are optional and default to null, and the purchase option starts as
     * SUBSCRIPTION unless another is given; searchSessionId behaves as it does in
     * SwapFragranceProduct.
     */
    data class ProductDetail(
        val recommendedFragrances: List<ShopifyProductData>,
        val fragrance: ShopifyProductData,
        val upcomingOrder: PurchaseSelection? = null,
        val purchase: Purchase? = null,
        val initialProductPurchaseOption: ProductPurchaseOption = ProductPurchaseOption.SUBSCRIPTION,
        val parentViewName: String,
        val searchSessionId: Long = Random.nextLong(),
    ) : FragranceControlSheetType
    data class Cart(
        val recommendedFragrances: List<ShopifyProductData>,
        val productData: ShopifyProductData,
        val productPurchaseOption: ProductPurchaseOption,
        val parentViewName: String,
    ) : FragranceControlSheetType


    data class UpcomingOrderFragranceDetail(
        val upcomingOrder: PurchaseSelection,
        val purchaseWithProduct: PurchaseWithProduct,
    ) : FragranceControlSheetType

    data class ShipOrderNow(
        val shipNowFlowStep: ShipNowFlowStep,
        val estimatedDeliveryDate: LocalDateTime,
        val orderId: String,
    ) : FragranceControlSheetType

    /**
     * Holds the whole ProductDetail value, so every field of that sheet, down to its
     * searchSessionId and initial purchase option, travels with this one.
     */
    data class LearnAboutSubscription(val previousDetailSheet: ProductDetail) : FragranceControlSheetType
    data class TrackOrderPackage(val trackingUrl: String) : FragranceControlSheetType
    /**
     * orderFrequency may be null, and subscriptionToCancel is passed alongside the full
     * subscriptions list.
     */
    data class Unsubscribe(
        val orderId: String,
        val addressId: String,
        val shippingDate: LocalDateTime,
        val orderFrequency: WeeklyOrderFrequency?,
        val subscriptions: List<PurchaseWithProduct>,
        val subscriptionToCancel: PurchaseWithProduct,
    ) : FragranceControlSheetType
}
