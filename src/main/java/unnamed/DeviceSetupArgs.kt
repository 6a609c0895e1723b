package unnamed

// The device setup screen's arguments, declared in the devicesetup args package.
typealias DeviceSetupArgs = com.daldevio.devicesetup.args.DeviceSetupFragmentArgs
