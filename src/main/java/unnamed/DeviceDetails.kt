package unnamed

// The diffuser's BLE details the legacy set-up passes between its steps (datasources DeviceDetailsEntity).
typealias DeviceDetails = com.daldevio.datasources.entity.DeviceDetailsEntity
