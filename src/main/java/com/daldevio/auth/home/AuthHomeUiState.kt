package com.daldevio.auth.home

/**
 * UI states for the auth home screen
 */
sealed interface AuthHomeUiState {
    /** Default state: show idle screen */
    data object IdleState : AuthHomeUiState {
        /**
         * Short readable names for logs, e.g. "Idle" rather than the default data object name
         * "IdleState".
         */
        override fun toString(): String = "Idle"
    }
    /** User has chosen to shop as a guest */
    data object ShopAsGuestState : AuthHomeUiState {
        override fun toString(): String = "ShopAsGuest"
    }
    /** Show the data opt-out web view */
    data object DataOptOutWebViewState : AuthHomeUiState {
        override fun toString(): String = "DataOptOutWebView"
    }
}
