/*
 * Turns a list index into mapper's result for the element at that index. An index outside
 * itemsSource throws.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

internal class IndexedItemMapper(
    private val mapper: (Any?) -> Any?,
    private val itemsSource: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(itemsSource[index])
    }
}
