/*
 * Extension wrappers that forward device observation and subscription to BleManager's i and g;
 * subscription errors default to fromError, which wraps them via usb.V.
 */
package unnamed

fun BleManager.observeDevices(mdType: String? = null, deviceId: String? = null): usb {
    return i(mdType,deviceId)
}

fun BleManager.subscribeToDevice(deviceId: String, onChange: (Any?, Any?) -> Unit, onError: (Throwable) -> usb = ::fromError): usb {
    return g(deviceId,onChange,onError)
}

fun fromError(throwable: Throwable): usb {
    return usb.V(throwable)
}
