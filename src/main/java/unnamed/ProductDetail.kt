package unnamed

import com.daldevio.datasources.entity.shopify.ShopifyProductData
import java.math.BigDecimal

/** A shop product as its detail sheet shows it; buy, swap and list-add go by these ids. */
data class ProductDetail(
    val productId: String,
    val productVariantId: String,
    val name: String = "",
    val brand: String = "",
    val images: List<String> = emptyList(),
    val price: BigDecimal = BigDecimal.ZERO,
    val compareAtPrice: BigDecimal? = null,
    val discount: Int = 0,
    val scentNotes: List<String> = emptyList(),
    val isSoldOut: Boolean = false,
)

/** The detail sheet's view of a shop product: the subscription discount is its selling plan's, the notes are top, middle and base. */
fun ShopifyProductData.toProductDetail(): ProductDetail = ProductDetail(
    productId = productId,
    productVariantId = variantId,
    name = title,
    brand = brand,
    images = imgUrls.ifEmpty { listOf(largeImgUrl) },
    price = price.amount,
    compareAtPrice = compareAtPrice?.amount,
    discount = sellingPlan?.discountPercentage ?: 0,
    scentNotes = scentNotes?.let { it.topNotes + it.middleNotes + it.bottomNotes }.orEmpty(),
    isSoldOut = !availableForSale,
)
