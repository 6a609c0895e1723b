package com.daldevio.subscriptions.editsubscription

import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption

/** Steps of the edit-subscription sheet; it starts editing one subscription under a purchase option. */
sealed interface EditSubscriptionFlow {
    data class Edit(val subscriptionId: String, val option: ProductPurchaseOption) : EditSubscriptionFlow
}
