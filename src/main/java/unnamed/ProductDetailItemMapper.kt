package unnamed

import com.daldevio.datasources.entity.productlists.ProductDetailItem
import com.daldevio.datasources.entity.shopify.SellingPlan
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.shopify.ShopifyProductScentNotes

/** A list item as the shop's product (its first selling plan; the plan's adjustment is the discount percentage). */
fun ProductDetailItem.toProduct(): ShopifyProductData = ShopifyProductData(
    variantId = variantId,
    productId = productId,
    sku = sku,
    title = title,
    description = description.orEmpty(),
    brand = brand,
    largeImgUrl = largeImgUrl,
    imgUrls = imgUrls.orEmpty(),
    price = price,
    compareAtPrice = compareAtPrice,
    rating = rating,
    reviewsCount = totalReviews,
    label = label,
    tags = tags,
    scentNotes = scentNotes?.let { ShopifyProductScentNotes(it.scentTypes, it.topNotes, it.middleNotes, it.bottomNotes) },
    sellingPlan = sellingPlans.firstOrNull()?.let { SellingPlan(it.id, it.name, it.adjustmentValue.toInt()) },
    availableForSale = isAvailableForSale,
    totalInventory = totalInventory,
    subscriptionDisabled = isSubscriptionDisabled,
)
