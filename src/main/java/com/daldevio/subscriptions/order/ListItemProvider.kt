/*
 * Maps each index to call's result for that data element.
 */
package com.daldevio.subscriptions.order

internal class ListItemProvider(val call: (Any) -> Any, val data: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return getItem(index)
    }

    fun getItem(index: Int): Any {
        // An out-of-range index fails at data[index], before call runs.
        val theCall = call(data[index])
        return theCall
    }
}
