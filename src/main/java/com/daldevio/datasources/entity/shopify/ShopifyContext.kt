/*
 * Names two Shopify contexts: shopping and the subscription portal.
 */
package com.daldevio.datasources.entity.shopify

enum class ShopifyContext {
	SHOPPING,
	SUBSCRIPTION_PORTAL
}
