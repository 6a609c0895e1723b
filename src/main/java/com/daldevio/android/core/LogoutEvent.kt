package com.daldevio.android.core

/**
 * All logout related events
 */
enum class LogoutEvent {
    /**
     * Declaration order sets the ordinals: IN_PROGRESS is 0, COMPLETE is 1.
     */
    IN_PROGRESS,

    COMPLETE
}
