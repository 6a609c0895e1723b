/*
 * Holds preset top navigation bar composables as lambdas on one object, each built once and shared
 * by every caller. Each preset calls a bar composable with placeholder text and empty click
 * handlers. The slot lambdas composableBarContent and skipText feed into composableBar and
 * transparentBar. They are read only when those bars compose, so the order of these fields does
 * not matter.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.base.R.drawable as Drawables

/** Sample content for the top navigation bar components. */
object ComposableSingletonsTopNavigationBarKt {
    /**
     * Both buttons get fixed labels and empty click lambdas, so tapping them does nothing.
     */
    internal val textButtonsBar: @Composable () -> Unit = {
        TopNavigationBarWithTextButtonsAndProgressIndicator(
            leadingButton = ButtonDetails("Cancel", {}),
            trailingButton = ButtonDetails("Save", {})
        )
    }
    internal val defaultBar: @Composable () -> Unit = {
        TopNavigationBar(
            onNavigationIconClick = {},
            onActionClick = {}
        )
    }
    internal val iconBar: @Composable () -> Unit = {
        TopNavigationBar(
            actionIcon = Drawables.ic_light_intensity_more,
            navigationIconClick = {},
            onMenuItemClick = {},
            title = "Title"
        )
    }
    /**
     * Sets isControllerVisible to true. transparentBar leaves it unset, so the two presets show
     * both states.
     */
    internal val transparentBarDetailed: @Composable () -> Unit = {
        TopNavigationTransparentBar(
            onNavigationIconClick = {},
            onActionClick = {},
            isControllerVisible = true
        )
    }
    internal val logoBar: @Composable () -> Unit = {
        TopNavigationBarWithLogo(
            onNavigationIconClick = {},
            onActionClick = {}
        )
    }
    /**
     * Runs in RowScope, so weight and align are available. weight(1f, false) lets the first text
     * use leftover width without filling it, so " Settings" keeps its full size while the first
     * text shrinks to one ellipsized line.
     */
    internal val composableBarContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "This is first part",
            modifier = Modifier.weight(1f, false).align(Alignment.CenterVertically),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(
            text = " Settings",
            modifier = Modifier.align(Alignment.CenterVertically)
        )
    }
    /**
     * The empty Modifier is passed by position as the first argument.
     */
    internal val composableBar: @Composable () -> Unit = {
        TopNavigationBarWithComposable(
            Modifier,
            onNavigationIconClick = {},
            actionContent = composableBarContent
        )
    }
    internal val skipText: @Composable () -> Unit = {
        Text(text = "Skip")
    }
    internal val transparentBar: @Composable () -> Unit = {
        TopNavigationTransparentBar(
            title = skipText,
            onNavigationIconClick = {},
            onActionClick = {}
        )
    }
    /**
     * Both icon ids come from the base module's drawables under the alias Drawables.
     */
    internal val actionsBar: @Composable () -> Unit = {
        TopNavigationBarWithActions(
            navigationIcon = Drawables.ic_back,
            onNavigationIconClick = {},
            actionIcon = Drawables.ic_light_intensity_more,
            onActionClick = {},
            title = "Title"
        )
    }
}
