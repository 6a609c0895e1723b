/*
 * Maps an index to the key that block computes for items[index]; out-of-range indexes throw.
 */
package com.daldevio.designsystem.components

class ScentNotesItemKeyMapper(private val block: (Any) -> Any?, private val items: List<Any>): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return block.invoke(items[index])
    }
}
