/*
 * Holds either a DeviceStateValue in Content, or nothing as the singleton Empty.
 */
package unnamed

sealed class DeviceState2 {

    class Content(val state: DeviceStateValue) : DeviceState2()

    object Empty : DeviceState2()
}
