package unnamed

import com.daldevio.base.R

/**
 * Get the shortened signal strength string resource ID.
 *
 * @receiver The [SignalStrength] to get the string resource ID for.
 * @param isOnline Whether the device is online.
 * @return The string resource ID.
 */
fun SignalStrength?.getSignalStrengthStringResId(isOnline: Boolean): Int {
    // Being offline wins over any known strength.
    if (!isOnline) {
        return R.string.rssi_signal_no_signal
    }
    // A null strength is shown as UNKNOWN.
    return (this ?: SignalStrength.UNKNOWN).shortStringResId
}
