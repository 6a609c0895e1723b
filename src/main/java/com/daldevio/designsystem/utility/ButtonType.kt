/*
 * Names the two button styles, filled and outlined.
 */
package com.daldevio.designsystem.utility

enum class ButtonType {
    FILLED_BUTTON,
    OUTLINED_BUTTON
}
