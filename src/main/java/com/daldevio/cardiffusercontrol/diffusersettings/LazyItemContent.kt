package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import unnamed.DiffuserSettingsItemData

public class LazyItemContent(items: List<Any?>) {
    private val items: List<Any?>

    init {
        this.items = items
    }

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item is not a DiffuserSettingsItemData; an out-of-range
        // index throws too.
        val item = this.items.get(index) as DiffuserSettingsItemData

        DiffuserDetailsListItem(item)
    }
}
