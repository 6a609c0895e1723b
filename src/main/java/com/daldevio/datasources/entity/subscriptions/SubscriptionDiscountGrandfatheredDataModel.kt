/*
 * Pairs a nullable cancellation date-time with a flag for being active at a cutoff date.
 */
package com.daldevio.datasources.entity.subscriptions

import java.time.LocalDateTime

data class SubscriptionDiscountGrandfatheredDataModel(
  val cancellationDate: LocalDateTime?,
  val activeAtCutoffDate: Boolean,
)
