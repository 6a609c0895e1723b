package com.daldevio.devicecontrol.orderhistory

internal class OrderListItemGetter(private val orders: List<*>) : (Int) -> Any? {
    // Content type of a lazy list item: the index is looked up, the type is always null
    operator fun get(index: Int): Any? {
        // Indexing still throws for an out-of-range index, though the result is discarded.
        orders[index]
        return null
    }
    override fun invoke(index: Int): Any? {
        return get(index)
    }
}
