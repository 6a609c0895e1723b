/*
 * Wraps the JSON "subscriptions" array as a list of subscription DTOs.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class GetSubscriptionsResponseEntity(@field:SerializedName("subscriptions") val subscriptions: List<SubscriptionDto>)
