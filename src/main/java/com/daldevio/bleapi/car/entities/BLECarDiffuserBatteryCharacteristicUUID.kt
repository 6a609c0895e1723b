package com.daldevio.bleapi.car.entities

import com.daldevio.bleapi.base.entities.CharacteristicUUID
import java.util.UUID

/**
 * The standard Battery Level characteristic of BLECarDiffuserServiceUUID.BATTERY.
 */
enum class BLECarDiffuserBatteryCharacteristicUUID(override val value: UUID) : CharacteristicUUID {
    BATTERY(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"))
}
