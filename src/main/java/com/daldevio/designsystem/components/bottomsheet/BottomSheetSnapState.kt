package com.daldevio.designsystem.components.bottomsheet

/**
 * Defines the various snapping states of BottomSheet.
 */
enum class BottomSheetSnapState {
    /**
     * Declaration order sets the ordinals: FullyExpanded is 0, FullyCollapsed is 3.
     */
    FullyExpanded,
    HalfExpanded,
    HalfCollapsed,
    FullyCollapsed,
}
