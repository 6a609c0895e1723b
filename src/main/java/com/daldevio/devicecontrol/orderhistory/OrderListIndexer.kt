package com.daldevio.devicecontrol.orderhistory

internal class OrderListIndexer(private val orders: List<*>) : (Int) -> Any? {
    // Content type of a lazy list item: the index is looked up, the type is always null
    operator fun get(index: Int): Any? {
        // Out-of-range indexes still throw here; the looked-up value is ignored.
        orders[index]
        return null
    }
    override fun invoke(index: Int): Any? {
        return get(index)
    }
}
