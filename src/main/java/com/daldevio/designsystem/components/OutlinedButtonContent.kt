/*
 * Same adapter for outlined buttons: the stored RowScope-receiver composable is called with the
 * row scope passed in.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class OutlinedButtonContent(
    private val content: @Composable RowScope.() -> Unit
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        scope.content()
    }
}
