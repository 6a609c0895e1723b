/*
 * Supplies a reusable lazy-list item that draws an empty full-width box one hairline tall, usable
 * as a minimal spacer entry.
 */
package com.daldevio.designsystem.components.draggablelazycolumn

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

val lazyItemLambda: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().height(Dp.Hairline))
}
