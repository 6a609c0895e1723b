package com.daldevio.rest.services.subscriptions

import unnamed.JsonKey

/**
 * The list is non-nullable. An empty list is allowed.
 */
data class GetSubscriptionsResponseEntity(@field:JsonKey("subscriptions") val subscriptions: List<SubscriptionDto>)
