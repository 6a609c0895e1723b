package com.daldevio.designsystem.theme

/**
 * Anchor keys for drag positions of the collapsible top bar.
 */
enum class DragAnchors {
    AtTopScreen,
    AtCollapsedBar,
    AtExpandedBar
}
