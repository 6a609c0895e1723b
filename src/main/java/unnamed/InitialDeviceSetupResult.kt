/*
 * Outcome of initial device setup. responseCode defaults to null when absent.
 */
package unnamed

data class InitialDeviceSetupResult(
    val success: Boolean,
    val message: String?,
    val responseCode: Int? = null
)
