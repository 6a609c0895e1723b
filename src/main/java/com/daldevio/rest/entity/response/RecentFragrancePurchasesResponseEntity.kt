package com.daldevio.rest.entity.response

import unnamed.JsonField

/**
 * createdAt stays a String here, unlike NotificationEntity, which holds its date as a Date.
 */
data class RecentFragrancePurchasesResponseEntity(
    @JsonField("sku")
    val sku: String,
    @JsonField("created_at")
    val createdAt: String
)
