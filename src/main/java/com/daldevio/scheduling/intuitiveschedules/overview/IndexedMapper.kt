/*
 * Turns an index-and-item block into an index-only function; an index outside items throws.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

class IndexedMapper(
    private val block: (index: Int, item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = block(index, items[index])
}
