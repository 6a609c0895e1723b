/*
 * Holds a product's projected ship date and next-up subscription id together.
 */
package com.daldevio.datasources.entity.productlists

import java.time.LocalDate

data class ProductQueueData(
    val projectedShipDate: LocalDate,
    val projectedNextUpSubscriptionId: String
)
