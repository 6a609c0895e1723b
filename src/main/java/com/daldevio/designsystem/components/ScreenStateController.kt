package com.daldevio.designsystem.components

import kotlinx.coroutines.flow.StateFlow

/**
 * Standard [ScreenState] Controller
 */
interface ScreenStateController {

    /**
     * Current [ScreenState] [StateFlow]
     */
    val screenState: StateFlow<ScreenState>
}
