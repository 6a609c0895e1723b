package com.daldevio.designsystem.theme

/**
 * Anchor keys for drag positions; internal, so visible only inside this module.
 */
internal enum class DragAnchors {
    AtTopScreen,
    AtCollapsedBar,
    AtExpandedBar
}
