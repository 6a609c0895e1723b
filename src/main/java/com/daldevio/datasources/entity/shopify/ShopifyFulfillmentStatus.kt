/*
 * Turns a status string into FULFILLED only if it equals "fulfilled" ignoring case; any other
 * string gives UNFULFILLED.
 */
package com.daldevio.datasources.entity.shopify

enum class ShopifyFulfillmentStatus {
	FULFILLED,
	UNFULFILLED;

	companion object {
		fun fromString(status: String): ShopifyFulfillmentStatus {
			return if (status.lowercase() == "fulfilled") FULFILLED else UNFULFILLED
		}
	}
}
