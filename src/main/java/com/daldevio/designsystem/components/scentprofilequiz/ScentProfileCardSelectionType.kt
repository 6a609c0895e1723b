package com.daldevio.designsystem.components.scentprofilequiz

/**
 * Represents the different ways a selection can be indicated in the UI.
 */
enum class ScentProfileCardSelectionType {
    /** Selection is indicated by a border. */
    BORDER,

    /** Selection is indicated by a filled background. */
    FILLED
}
