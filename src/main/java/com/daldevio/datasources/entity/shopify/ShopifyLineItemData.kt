/*
 * Carries one order line as plain data with its original and discounted total prices; the variant
 * may be null.
 */
package com.daldevio.datasources.entity.shopify

data class ShopifyLineItemData(
	val title: String,
	val quantity: Int,
	val originalTotalPrice: ShopifyPriceData,
	val discountedTotalPrice: ShopifyPriceData,
	val customAttributes: List<ShopifyCustomAttributeData>,
	val variant: ShopifyOrderVariantData?
)
