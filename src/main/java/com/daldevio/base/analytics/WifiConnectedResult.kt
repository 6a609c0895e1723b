/*
 * Builds the "WiFi Connected Result" app event for a diffuser, carrying the connection outcome,
 * the RSSI and an optional error string in its properties.
 */
package com.daldevio.base.analytics

class WifiConnectedResult(
    source: DefaultScreenViewedEvent,
    diffuser: DiffuserData,
    isConnected: Boolean,
    rssi: String?,
    error: ErrorType? = null
) : DefaultAppEvent(
    eventName = "WiFi Connected Result",
    diffuser = diffuser,
    source = source,
    properties = mapOf(
        "result" to isConnected,
        // Missing or blank RSSI values are reported as "N/A"
        "rssi" to (rssi?.takeIf { it.isNotBlank() } ?: "N/A"),
        "error" to error?.value.orEmpty()
    )
) {
    // Error kinds the event can report; the property reads value, which defaults to
    // serializedName, and a null error gives an empty string.
    abstract class ErrorType(val serializedName: String) {

        open val value: String
            get() = serializedName

        data object BluetoothDisabled : ErrorType("bluetooth disabled")
        data object DiffuserDisconnected : ErrorType("diffuser disconnected")
        data object DiffuserNotResponding : ErrorType("diffuser not responding")
        data object WrongPassword : ErrorType("wrong password")
        data object ConnectionFailed : ErrorType("connection failed")
        data object FrameError : ErrorType("frame error")
        data class UnknownError(val error: Throwable?) : ErrorType("unknown error") {
            /**
             * Appends the throwable's message, so a null error or message gives "unknown error:
             * null".
             */
            override val value: String
                get() = "$serializedName: ${error?.message}"
        }

    }
}
