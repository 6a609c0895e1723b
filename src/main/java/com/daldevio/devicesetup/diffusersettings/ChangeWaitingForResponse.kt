package com.daldevio.devicesetup.diffusersettings

/**
 * Each entry names one setting whose change has been sent but not yet answered by the server.
 */
enum class ChangeWaitingForResponse {
    /**
     * Diffuser is waiting on a response from the server for a change in the user's ambient light
     * preferences.
     */
    AMBIENT_MODE_CHANGE,

    /**
     * Diffuser is waiting on a response from the server for a change in the user's away mode
     * preferences.
     */
    AWAY_MODE_CHANGE,
}
