/*
 * Wraps a transform and a list so calling it with an index returns the transformed item.
 */
package com.daldevio.subscriptions.order

class ListItemMapper(
    val transform: (Any?) -> Any?,
    val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int) = transform(items[index])
}
