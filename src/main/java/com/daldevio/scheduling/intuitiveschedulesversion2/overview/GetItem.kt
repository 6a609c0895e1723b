/*
 * Returns transform applied to items[id]; an id outside 0 until items.size throws.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

internal class GetItem(private val transform: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
  override fun invoke(id: Int): Any? {
    return transform(items[id])
  }

}
