/*
 * Key function that returns null for every item, whatever is passed in.
 */
package com.daldevio.designsystem.components

object ScentNotesItemKeyDefault: (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
