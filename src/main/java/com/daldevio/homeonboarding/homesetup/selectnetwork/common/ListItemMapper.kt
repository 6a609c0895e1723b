/*
 * Works like ListItemLookup: invoking it applies transform to items[index] and throws on an index
 * out of range.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

internal class ListItemMapper<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>
) : (Int) -> R {
    override fun invoke(index: Int): R = transform(items[index])
}
