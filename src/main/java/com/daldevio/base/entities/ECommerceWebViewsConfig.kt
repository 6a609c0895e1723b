/*
 * Carries the default shop and deliveries URLs plus a WebViewAuthStrategy, decoded from snake_case
 * keys.
 */
package com.daldevio.base.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any of the three keys is absent.
 */
@Serializable
data class ECommerceWebViewsConfig(
    @SerialName("default_shop_url")
    val defaultShopUrl: String,
    @SerialName("default_deliveries_url")
    val defaultDeliveriesUrl: String,
    @SerialName("auth_strategy")
    val authStrategy: WebViewAuthStrategy
)
