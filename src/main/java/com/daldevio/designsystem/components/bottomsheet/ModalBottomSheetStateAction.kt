/*
 * Names the two visibility transitions a modal sheet reports to its listener.
 */
package com.daldevio.designsystem.components.bottomsheet

enum class ModalBottomSheetStateAction {
    SHOWING, HIDING
}
