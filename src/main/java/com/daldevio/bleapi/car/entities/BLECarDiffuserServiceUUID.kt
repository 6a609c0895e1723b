package com.daldevio.bleapi.car.entities

import com.daldevio.bleapi.base.entities.ServiceUUID
import com.daldevio.bleapi.car.utility.Constants
import java.util.UUID

/**
 * GATT services of the car diffuser: its own service (the one it advertises) and the standard
 * Bluetooth battery service.
 */
enum class BLECarDiffuserServiceUUID(override val value: UUID) : ServiceUUID {
    NOT_ONBOARDED(UUID.fromString(Constants.CAR_SERVICE_UUID)),
    BATTERY(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"))
}
