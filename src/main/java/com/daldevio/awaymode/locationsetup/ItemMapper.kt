/*
 * Maps an index to transform(items[index]), computed anew on each call, and an out-of-range index
 * throws.
 */
package com.daldevio.awaymode.locationsetup

internal class ItemMapper(
    private val transform: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return transform(items[index])
    }
}
