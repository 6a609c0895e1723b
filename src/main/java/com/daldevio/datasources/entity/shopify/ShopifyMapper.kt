/*
 * Converts Shopify Storefront API objects (orders, line items, variants, money, attributes) into
 * the app's own data classes. Order mapping calls line item mapping, which calls variant mapping.
 * Product mapping for a variant first works out sold-out state and prices for the given
 * ShopifyContext, then passes both to mapToShopifyProduct, which fills in everything else from
 * product fields, tags and metafields. Tags are read three ways: as display categories, as a
 * discount percentage and as a label. Calls share no state.
 */
package com.daldevio.datasources.entity.shopify

import com.daldevio.datasources.entity.subscriptions.asPrice
import com.daldevio.rest.services.shopify.ShopifyProductService
import com.shopify.buy3.Storefront
import java.math.BigDecimal

/**
 * Used only as the selling plan discountPercentage when the plan's first price adjustment is
 * missing or not a percentage.
 */
const val DEFAULT_PRICE_DISCOUNT = 20
const val DEFAULT_PRICE_DISCOUNT_MULTIPLIER = 0.8
const val DEFAULT_PRICE_GRANDFATHERED_DISCOUNT_MULTIPLIER = 0.7

/**
 * The greedy group spans from the first '[' to the last ']' on one line, so "[Woody, Citrus]"
 * yields "Woody, Citrus".
 */
private val bracketedRegex = Regex("\\[(.+)]")
/**
 * Top, Middle and Bottom must appear on consecutive lines in this order, with at most one
 * whitespace after each colon; otherwise nothing matches and all three layer lists end up empty.
 */
private val scentLayersRegex = Regex("Top:\\s?(.+)\\nMiddle:\\s?(.+)\\nBottom:\\s?(.+)")

fun Storefront.Attribute.asShopifyCustomAttributeData() = ShopifyCustomAttributeData(key = key, value = value)

fun Storefront.OrderLineItem.asShopifyLineItemData() = ShopifyLineItemData(
    title = title,
    quantity = quantity.toInt(),
    originalTotalPrice = originalTotalPrice.asShopifyPriceData(),
    discountedTotalPrice = discountedTotalPrice.asShopifyPriceData(),
    customAttributes = customAttributes.map { it.asShopifyCustomAttributeData() },
    variant = variant?.asShopifyOrderVariantData(),
)

/**
 * An order counts as cancelled whenever canceledAt is set; the tracking URL comes only from the
 * first fulfillment's first tracking entry.
 */
fun Storefront.Order.asShopifyOrderData() = ShopifyOrderData(
    orderNumber = orderNumber.toInt(),
    processedAt = processedAt.toInstant(),
    customerUrl = customerUrl,
    financialStatus = financialStatus.toString(),
    fulfillmentStatus = ShopifyFulfillmentStatus.fromString(fulfillmentStatus.toString()),
    totalPrice = totalPrice.asShopifyPriceData(),
    lineItems = lineItems.edges.map { edge -> edge.node.asShopifyLineItemData() },
    isCancelled = canceledAt != null,
    trackingUrl = successfulFulfillments.firstOrNull()?.trackingInfo?.firstOrNull()?.url
)

fun Storefront.ProductVariant.asShopifyOrderVariantData() = ShopifyOrderVariantData(
    sku = sku,
    vendor = product.vendor,
    imageUrl = product.images.edges.firstOrNull()?.node?.url,
    selectedOptions = selectedOptions.map { it.asShopifySelectedOptionData() },
    tags = variantCategories()
)

fun Storefront.MoneyV2.asShopifyPriceData() = ShopifyPriceData(amount.asPrice(), currencyCode.toString())

fun Storefront.ProductVariant.asShopifyProductData(
    shopifyContext: ShopifyContext,
    hasGrandfatheredDiscount: Boolean
): ShopifyProductData {
    val isSoldOut = isUnavailable(shopifyContext = shopifyContext)
    val prices = discountedPrices(shopifyContext, hasGrandfatheredDiscount)
    // Only the sold-out flag and the two prices are passed; the currency falls back to the
    // variant's own price currency.
    return mapToShopifyProduct(
        isSoldOut = isSoldOut,
        price = prices.first,
        compareAtPrice = prices.second
    )
}

fun Storefront.SelectedOption.asShopifySelectedOptionData() = ShopifySelectedOptionData(name = name, value = value)

// Product type plus categories taken from tags, mapped to display categories and ordered by length
private fun Storefront.ProductVariant.variantCategories(): List<String> {
    // Without tags this returns an empty list, even if a product type exists.
    val tags = product?.tags ?: return emptyList()
    val productType = product?.productType

    return (listOfNotNull(productType) + tags.mapNotNull { tag ->
        when {
            // "Vial Type_Smartvial" splits to "Smartvial", which the mapping below turns into
            // "Smart vial".
            tag.lowercase().contains("vial type_") -> tag.split("_").lastOrNull().orEmpty()
            // "Openairtech_Pro" becomes "open air tech-Pro" and then "Open air tech-Pro" after the
            // first letter is capitalised.
            tag.lowercase().contains("openairtech_") -> tag.replace(
                    "Openairtech_",
                    "open air tech-",
                    ignoreCase = true
                ).trim().replaceFirstChar { it.uppercase() }

            else -> null
        }
    }).map {
        // The product type goes through this mapping too. Several raw values map to the same name,
        // and duplicates are kept.
        when (it) {
            "Fragrance" -> "Home"
            "Sample" -> "Sample"
            "Car Fragrance" -> "Car"
            "Test" -> "Sample"
            "Smartvial" -> "Smart vial"
            "Sample Card" -> "Sample"
            "Car Device" -> "Car"
            "Device" -> "Home"
            else -> it
        }

    }.sortedBy { it.length }
}

fun Storefront.ProductVariant.mapToShopifyProduct(
    isSoldOut: Boolean, price: BigDecimal, compareAtPrice: BigDecimal?, currencyCode: String = this.price.currencyCode.toString()
): ShopifyProductData {
    return ShopifyProductData(
        variantId = ShopifyProductService.shortId(id.toString()),
        productId = ShopifyProductService.shortId(product.id.toString()),
        sku = sku,
        title = product?.title.orEmpty(),
        description = product?.description.orEmpty(),
        brand = product?.vendor.orEmpty(),
        largeImgUrl = image.get("url__largeImageURL") as? String ?: "",
        imgUrls = product?.images?.edges?.map { edge ->
            edge.node.url
        }.orEmpty(),
        price = ShopifyPriceData(amount = price, currencyCode = currencyCode),
        compareAtPrice = compareAtPrice?.let { ShopifyPriceData(amount = compareAtPrice, currencyCode = currencyCode) },
        rating = product?.metafields?.find { it?.key == "product_score" }?.value?.toFloatOrNull(),
        reviewsCount = product?.metafields?.find { it?.key == "total_reviews" }?.value?.toIntOrNull(),
        scentNotes = scentNotes(),
        label = ShopifyProductLabel.fromTags(product?.tags ?: listOf()),
        tags = variantCategories(),
        subscriptionDisabled = hideSubscriptionOption(),
        sellingPlan = sellingPlanAllocations?.edges?.firstOrNull()?.node?.sellingPlan?.let {
            // Only the first selling plan allocation and its first price adjustment are used.
            SellingPlan(
                id = it.id.toString(),
                name = it.name.orEmpty(),
                discountPercentage = (it.priceAdjustments?.firstOrNull()?.adjustmentValue as? Storefront.SellingPlanPercentagePriceAdjustment)?.adjustmentPercentage
                    ?: DEFAULT_PRICE_DISCOUNT,
            )
        },
        availableForSale = !isSoldOut,
        totalInventory = product?.totalInventory ?: 0,
    )
}

/**
 * Availability flags that are null count as available. The not-available metafields must read
 * exactly "true" (case-insensitive after lowercasing), because strict parsing gives null for
 * anything else.
 */
private fun Storefront.ProductVariant.isUnavailable(shopifyContext: ShopifyContext): Boolean {
    val isSoldOut = product?.tags?.contains(ShopifyProductLabel.SOLD_OUT.rawValue) == true
    val isProductNotAvailable = product?.getMetaFieldValue("product_not_available")?.toBooleanStrictOrNull() == true
    val productAvailable = (product.availableForSale ?: true) && isProductNotAvailable.not()
    val isVariantNotAvailable = this.getMetaFieldValue("variant_not_available")?.toBooleanStrictOrNull() == true
    val variantAvailable = (this.availableForSale ?: true) && isVariantNotAvailable.not()
    // The subscription portal checks only the sold-out tag, while shopping also honours product
    // and variant availability.
    return when (shopifyContext) {
        ShopifyContext.SUBSCRIPTION_PORTAL -> isSoldOut
        ShopifyContext.SHOPPING -> isSoldOut || productAvailable.not() || variantAvailable.not()
    }
}

// Returns the price to charge and, when it is lower, the price to show as the previous one
private fun Storefront.ProductVariant.discountedPrices(
    shopifyContext: ShopifyContext,
    hasGrandfatheredDiscount: Boolean
): Pair<BigDecimal, BigDecimal?> {
    val originalPrice = price.asShopifyPriceData().amount
    return when (shopifyContext) {
        ShopifyContext.SHOPPING -> {
            val tagDiscountedPrice = originalPrice
                .multiply(BigDecimal(((100.0 - (product?.tags?.discountPercent() ?: 0)) / 100.0).toString()))
            val discountedPrice = tagDiscountedPrice
                .multiply(BigDecimal(DEFAULT_PRICE_DISCOUNT_MULTIPLIER.toString()))
            // Comparison uses BigDecimal ordering, so scale is ignored. A price of zero gives no
            // compare-at price, because 0 is not less than 0.
            discountedPrice to if (discountedPrice < tagDiscountedPrice) tagDiscountedPrice else null
        }

        // A grandfathered price of 50 becomes 35 and a regular one becomes 40, with 50 as the
        // compare-at price in both cases.
        ShopifyContext.SUBSCRIPTION_PORTAL -> {
            val discountedPrice = originalPrice.multiply(
                BigDecimal(
                    if (hasGrandfatheredDiscount) DEFAULT_PRICE_GRANDFATHERED_DISCOUNT_MULTIPLIER.toString()
                    else DEFAULT_PRICE_DISCOUNT_MULTIPLIER.toString()
                )
            )
            discountedPrice to if (discountedPrice < originalPrice) originalPrice else null
        }
    }
}

private fun Storefront.ProductVariant.scentNotes(): ShopifyProductScentNotes? {
    // A missing scent_notes metafield gives null right away.
    val notes = product?.metafields?.find { it?.key == "scent_notes" }?.value ?: return null
    val allNotes = bracketedRegex.find(notes)?.groupValues?.getOrNull(1)?.split(",")
        ?.map { note -> note.trim() }
        .orEmpty()
    val layers = scentLayersRegex.find(notes)?.groupValues
    val topNotes = layers?.getOrNull(1)?.split(",")
        ?.map { note -> note.trim() }
        .orEmpty()
    val middleNotes = layers?.getOrNull(2)?.split(",")
        ?.map { note -> note.trim() }
        .orEmpty()
    val baseNotes = layers?.getOrNull(3)?.split(",")
        ?.map { note -> note.trim() }
        .orEmpty()

    // A regex match always produces at least one entry, so null means neither pattern matched.
    return if (allNotes.isNotEmpty() ||
        topNotes.isNotEmpty() ||
        middleNotes.isNotEmpty() ||
        baseNotes.isNotEmpty()
    ) {
        ShopifyProductScentNotes(
            scentTypes = allNotes,
            topNotes = topNotes,
            middleNotes = middleNotes,
            bottomNotes = baseNotes
        )
    } else {
        null
    }
}

// Percentage taken from "discount_<n>" tags
private fun List<String>.discountPercent(): Int =
    mapNotNull<String, Int> {
        // "Discount_15" gives 15 and "discount_x_25" gives 25. Non-numeric suffixes are dropped,
        // and with several tags the largest value wins.
        if (it.lowercase().startsWith("discount_"))
            it.substringAfterLast('_').toIntOrNull()
        else null
    }.maxOrNull() ?: 0

/**
 * The first non-null metafield with the key wins. Its value is lowercased, so callers compare
 * against lowercase text.
 */
fun Storefront.HasMetafields.getMetaFieldValue(key: String): String? = metafields?.firstOrNull { it?.key == key }?.value?.lowercase()

private fun Storefront.ProductVariant.hideSubscriptionOption(): Boolean {
    // The subscription option is hidden when the metafield says true, or when the variant has no
    // selling plan allocation at all.
    return product?.metafields?.find { it?.key == "hide_subscription_option" }?.value?.toBooleanStrictOrNull() == true
            || sellingPlanAllocations?.edges?.firstOrNull()?.node == null
}
