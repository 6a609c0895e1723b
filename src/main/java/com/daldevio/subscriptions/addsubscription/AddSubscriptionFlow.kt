package com.daldevio.subscriptions.addsubscription

import com.daldevio.datasources.entity.subscriptions.Order

/** Steps of the add-subscription sheet; it starts from the order the subscription is added to. */
sealed interface AddSubscriptionFlow {
    data class Start(val order: Order) : AddSubscriptionFlow
}
