/*
 * Reserves empty vertical space equal to the navigation bar's height, for use as a scaffold bottom
 * bar in edge-to-edge layouts; with gesture navigation the space is zero.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.isGestureNavigation

@Composable
fun ScaffoldBottomBarEdgeToEdge(skipGestureCheck: Boolean = false){
    // Passing skipGestureCheck = true treats navigation as button-based, so the full bar height is
    // always reserved.
    val isGestureNavigation = if (!skipGestureCheck) isGestureNavigation() else false
    val navigationBarPadding = if (isGestureNavigation)
        PuraTheme.globalDimens.paddingNone
    else
        getNavigationBarHeight()

    Column(
        Modifier
            .height(navigationBarPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
    }
}
