package unnamed

/** Whether a shop list row is to be shown. */
fun interface ProductFilter {
    fun test(item: ShopProductItem): Boolean
}
