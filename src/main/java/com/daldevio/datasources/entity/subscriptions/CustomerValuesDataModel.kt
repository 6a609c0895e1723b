/*
 * Carries one grandfathered-discount data model as an immutable value with generated equality and
 * copy.
 */
package com.daldevio.datasources.entity.subscriptions

data class CustomerValuesDataModel(
    val subscriptionDiscountGrandfathered: SubscriptionDiscountGrandfatheredDataModel
)
