/*
 * Returns null for any valid index, though reading items[index] first makes out-of-range indices
 * throw.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

class ListNullLookup(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = items[index].let { null }
}
