/*
 * Function object that turns an index into the transformed list item at that position; an index
 * out of range throws.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

internal class ListItemLookup<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>
) : (Int) -> R {
    override fun invoke(index: Int): R = transform(items[index])
}
