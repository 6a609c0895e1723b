package com.daldevio.cardiffusercontrol.diffusersettings

// Applies the transform to the list item at the given index.
private class ListItemMapper(val transform: Function1<Any?, Any?>, val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * An index outside the list throws before the transform runs.
     */
    fun itemAt(index: Int) = transform.invoke(items[index])

    override fun invoke(p1: Int) = itemAt(p1)
}
