/*
 * Resets the collapsible top bar's height through its resize state, from within a coroutine scope.
 */
package com.daldevio.android.main

import com.daldevio.designsystem.components.topbar.CollapsibleTopBarResizeState

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.resetTopBarHeight(
    topBarResizeState: CollapsibleTopBarResizeState
) {
    topBarResizeState.resetHeight()
}
