/*
 * Enumerates three window size categories, compact, medium and expanded, with no extra data.
 */
package com.daldevio.baseui.utility

enum class WindowSizeClass {
    COMPACT, MEDIUM, EXPANDED
}
