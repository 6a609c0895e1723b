package com.daldevio.homeonboarding.homesetup.wificonfiguration.common

/**
 * Chosen by ConnectingToWifiViewModel from the failed configuration step and its cause exception.
 */
enum class ErrorType {
    /**
     * Something had happened during diffuser's configuration
     * over bluetooth connection or during it's preparation
     */
    DIFFUSER_CONNECTION,

    /**
     * Something had happened during attempts to declare network configuration
     * towards backend
     */
    NETWORK,

    /**
     * It looks like that the Wi-Fi credentials entered by you was wrong
     */
    WRONG_PASSWORD,
}
