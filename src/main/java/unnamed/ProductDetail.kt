package unnamed

/** A shop product as its detail sheet shows it; buy, swap and list-add go by these ids. */
data class ProductDetail(val productId: String, val productVariantId: String)
