package com.daldevio.datasources.entity.productlists

import com.daldevio.datasources.entity.shopify.ShopifyPriceData
import com.daldevio.datasources.entity.shopify.ShopifyProductLabel
import com.daldevio.datasources.entity.subscriptions.asPrice
import com.daldevio.rest.services.productlists.CreateProductListRequestEntity
import com.daldevio.rest.services.productlists.DetailProductRequestEntity
import com.daldevio.rest.services.productlists.ListDetailResponseEntity
import com.daldevio.rest.services.productlists.PreviewProductEntity
import com.daldevio.rest.services.productlists.PriceResponseEntity
import com.daldevio.rest.services.productlists.ProductIdentifiersRequestEntity
import com.daldevio.rest.services.productlists.ProductListResponseEntity
import com.daldevio.rest.services.productlists.ScentNotesResponseEntity
import com.daldevio.rest.services.productlists.SellingPlanAllocationResponseEntity
import com.daldevio.rest.services.productlists.UpdateProductListRequestEntity

import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * ISO_DATE_TIME accepts a local date-time with or without an offset or zone, so both forms of
 * createdAt and updatedAt parse here.
 */
private val isoDateTimeFormatter = DateTimeFormatter.ISO_DATE_TIME

/**
 * The list type is chosen from the domain enum, unlike the response mappers, which compare raw
 * strings. itemCount is the full product count, so it always equals the number of preview items.
 */
internal fun ProductListDetail.asProductListOverview(): ProductListOverview =
    if (listType == ProductListType.QUEUE) {
        QueueListOverview(
            listId = listId,
            userId = puid,
            listType = listType,
            displayName = displayName,
            itemCount = products.size,
            isQueueActive = isQueueActive,
            items = products.map {
                // queueData is null unless both a ship date and a non-zero id were present, so
                // both preview fields are then null.
                val queueData = it.queueData
                QueueListPreviewItem(
                    productId = it.productId,
                    variantId = it.variantId,
                    sku = it.sku,
                    title = it.title,
                    brand = it.brand,
                    largeImgUrl = it.largeImgUrl,
                    projectedShipDate = queueData?.projectedShipDate,
                    projectedNextUpSubscriptionId = queueData?.projectedNextUpSubscriptionId
                )
            },
            createdAt = createdAt,
            updatedAt = updatedAt
        )
    } else {
        StandardListOverview(
            listId = listId,
            userId = puid,
            listType = listType,
            displayName = displayName,
            itemCount = products.size,
            items = products.map {
                StandardListPreviewItem(
                    productId = it.productId,
                    variantId = it.variantId,
                    sku = it.sku,
                    title = it.title,
                    brand = it.brand,
                    largeImgUrl = it.largeImgUrl
                )
            },
            createdAt = createdAt,
            updatedAt = updatedAt
        )
    }

internal fun DetailProductRequestEntity.toDomain(): ProductDetailItem {
    // Only the first selling plan and its first price adjustment decide the subscription price;
    // any later plans are ignored here.
    val sellingPlan = sellingPlans.firstOrNull()
    // With a selling plan price, fall back to the regular price when no compare-at price is given
    val subscriptionPrice: ShopifyPriceData? = if (sellingPlan?.priceAdjustments?.firstOrNull()?.price != null) {
        (compareAtPrice?.toDomain() ?: price?.toDomain())
    } else {
        // Without a selling plan price, a missing compare-at price stays null and is not replaced
        // by the regular price.
        compareAtPrice?.toDomain()
    }

    // Missing text fields become empty strings, a missing price becomes zero USD and missing
    // inventory becomes 0, so consumers never see nulls for these.
    return ProductDetailItem(
        productId = productId,
        variantId = variantId,
        sku = sku ?: "",
        title = title ?: "",
        description = description,
        brand = brand ?: "",
        largeImgUrl = largeImgUrl ?: "",
        imgUrls = imgUrls,
        price = price?.toDomain() ?: ShopifyPriceData(BigDecimal.ZERO, "USD"),
        compareAtPrice = subscriptionPrice,
        totalReviews = totalReviews,
        rating = rating,
        isAvailableForSale = isAvailableForSale,
        label = label?.let { ShopifyProductLabel.fromLabelString(it) },
        tags = tags,
        totalInventory = inventoryQuantity ?: 0,
        scentNotes = scentNotes?.toDomain(),
        sellingPlans = sellingPlans.map { it.toDomain() },
        isSubscriptionDisabled = isSubscriptionDisabled,
        queueData = this.asProductQueueData()
    )
}

// Queue data exists only when both a ship date and a non-zero subscription id are present
private fun DetailProductRequestEntity.asProductQueueData(): ProductQueueData? {
    // An empty string counts as no date; any other value must be yyyy-MM-dd, or LocalDate.parse
    // throws DateTimeParseException.
    val projectedShipApiDate = projectedShipDate
        ?.let { if (it.isEmpty()) null else it }
        ?.let { LocalDate.parse(it, DateTimeFormatter.ISO_LOCAL_DATE) }
    // An id of 0 counts as absent; for example 42 becomes "42" while 0 becomes null.
    val projectedNextUpId = projectedNextUpSubscriptionId
        ?.let { if (it == 0) null else it }
        ?.toString()
    
    return if (projectedShipApiDate != null && projectedNextUpId != null) {
        ProductQueueData(projectedShipApiDate, projectedNextUpId)
    } else {
        null
    }
}

/**
 * Maps each entry in order, so each overview keeps its entity's position.
 */
internal fun List<ProductListResponseEntity>.toDomain(): List<ProductListOverview> =
    map { it.asProductListOverview() }

/**
 * Any raw value other than the queue raw value, including an unrecognised one, takes the standard
 * path.
 */
internal fun ProductListResponseEntity.asProductListOverview(): ProductListOverview =
    if (listType == ProductListType.QUEUE.rawValue) {
        asQueueListOverview()
    } else {
        asStandardListOverview()
    }

/**
 * itemCount comes from the response rather than from previewProducts.size, so it can exceed the
 * number of preview items. A null isQueueActive becomes false.
 */
internal fun ProductListResponseEntity.asQueueListOverview(): QueueListOverview =
    QueueListOverview(
        listId = listId,
        userId = puid,
        listType = ProductListType.fromApiValue(listType),
        displayName = displayName,
        itemCount = itemCount,
        items = previewProducts.map { it.asQueueListPreviewItem() },
        createdAt = createdAt.let { LocalDateTime.parse(it, isoDateTimeFormatter) },
        updatedAt = updatedAt.let { LocalDateTime.parse(it, isoDateTimeFormatter) },
        isQueueActive = isQueueActive ?: false
    )

/**
 * Unlike asProductQueueData, an empty date string is passed to the parser here and an id of 0
 * becomes "0". Each field is mapped on its own, so either can be null while the other is set.
 */
internal fun PreviewProductEntity.asQueueListPreviewItem(): QueueListPreviewItem =
    QueueListPreviewItem(
        productId = productId,
        variantId = variantId,
        sku = sku,
        title = title,
        brand = brand,
        largeImgUrl = largeImgUrl,
        projectedShipDate = projectedShipDate
            ?.let { LocalDate.parse(it, DateTimeFormatter.ISO_LOCAL_DATE) },
        projectedNextUpSubscriptionId = projectedNextUpSubscriptionId?.toString()
    )

/**
 * The standard overview carries no queue flag, and its preview items carry no queue fields.
 */
internal fun ProductListResponseEntity.asStandardListOverview(): StandardListOverview =
    StandardListOverview(
        listId = listId,
        userId = puid,
        listType = ProductListType.fromApiValue(listType),
        displayName = displayName,
        itemCount = itemCount,
        items = previewProducts.map { it.asStandardListPreviewItem() },
        createdAt = createdAt.let { LocalDateTime.parse(it, isoDateTimeFormatter) },
        updatedAt = updatedAt.let { LocalDateTime.parse(it, isoDateTimeFormatter) }
    )

internal fun PreviewProductEntity.asStandardListPreviewItem(): StandardListPreviewItem =
    StandardListPreviewItem(
        productId = productId,
        variantId = variantId,
        sku = sku,
        title = title,
        brand = brand,
        largeImgUrl = largeImgUrl
    )

/**
 * A null items argument leaves items null in the request rather than sending an empty list. Each
 * ProductIdentifiers is destructured by component order: the first component becomes productId and
 * the second becomes variantId.
 */
internal fun createProductListRequest(
    displayName: String,
    listType: ProductListType,
    items: List<ProductIdentifiers>? = null
): CreateProductListRequestEntity =
    CreateProductListRequestEntity(
        displayName = displayName,
        listType = listType.rawValue,
        items = items?.map { (productId, variantId) -> ProductIdentifiersRequestEntity(productId, variantId) }
    )

/**
 * Both arguments pass through as given, so a null displayName or null items stays null in the
 * request entity.
 */
internal fun updateProductListRequest(
    displayName: String?,
    items: List<ProductIdentifiers>? = null
): UpdateProductListRequestEntity =
    UpdateProductListRequestEntity(
        displayName = displayName,
        items = items?.map { (productId, variantId) -> ProductIdentifiersRequestEntity(productId, variantId) }
    )

/**
 * A null products field becomes an empty list, so the detail's products is never null.
 */
internal fun ListDetailResponseEntity.toDomain(): ProductListDetail =
    ProductListDetail(
        updatedAt = updatedAt.let { LocalDateTime.parse(it, isoDateTimeFormatter) },
        createdAt = createdAt.let { LocalDateTime.parse(it, isoDateTimeFormatter) },
        isQueueActive = isQueueActive,
        products = products?.map { it.toDomain() } ?: emptyList(),
        displayName = displayName,
        listType = ProductListType.fromApiValue(listType),
        puid = puid,
        listId = listId
    )

internal fun PriceResponseEntity.toDomain(): ShopifyPriceData =
    ShopifyPriceData(
        amount = amount.asPrice(),
        currencyCode = currencyCode
    )

internal fun ScentNotesResponseEntity.toDomain(): ProductScentNotes =
    ProductScentNotes(
        scentTypes = scentTypes,
        topNotes = topNotes,
        middleNotes = middleNotes,
        bottomNotes = bottomNotes
    )

/**
 * Only the first price adjustment is read, and if it or its percentage is missing, adjustmentValue
 * becomes 0.0.
 */
internal fun SellingPlanAllocationResponseEntity.toDomain(): ProductSellingPlan =
    ProductSellingPlan(
        id = sellingPlan.id,
        name = sellingPlan.name,
        description = sellingPlan.description,
        adjustmentValue = sellingPlan.priceAdjustments.firstOrNull()?.adjustmentValue?.adjustmentPercentage?.toDouble()
            ?: 0.0
    )
