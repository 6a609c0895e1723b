package com.daldevio.subscriptions.editsubscription

import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.subscriptions.order.PurchaseWithProduct
import unnamed.PurchaseSelection

/**
 * Steps of the edit-subscription sheet: manage one purchase of an order, pick a replacement (swap), see the replacement's
 * details. [Edit] opens the sheet with a purchase's subscription id (the tab's form); the sheet turns it into [Manage].
 */
sealed interface EditSubscriptionFlow {
    data class Edit(val subscriptionId: String, val option: ProductPurchaseOption) : EditSubscriptionFlow
    data class Manage(val subscription: PurchaseSelection, val purchase: PurchaseWithProduct) : EditSubscriptionFlow
    data class Swap(val subscription: PurchaseSelection, val purchase: PurchaseWithProduct, val timestamp: Long) : EditSubscriptionFlow
    data class Detail(val subscription: PurchaseSelection, val purchase: PurchaseWithProduct, val product: ShopifyProductData) : EditSubscriptionFlow
}
