/*
 * Draws the scent type at itemIndex from items, then a horizontal gap, as one entry of a lazy
 * list.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.base.entities.ScentType
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun ScentTypeListItem(
    scope: LazyItemScope,
    itemIndex: Int,
    items: List<ScentType>
) {
    items[itemIndex].let { item ->
        ScentTypeItem(
            item,
        )
        // Every item, the last included, ends with this gap of the theme's large padding.
        Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingLarge))
    }
}
