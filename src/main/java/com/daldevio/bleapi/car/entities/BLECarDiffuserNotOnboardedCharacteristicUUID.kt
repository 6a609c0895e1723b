package com.daldevio.bleapi.car.entities

import com.daldevio.bleapi.base.entities.CharacteristicUUID
import java.util.UUID

/**
 * Characteristics of the car diffuser service (BLECarDiffuserServiceUUID.NOT_ONBOARDED): commands
 * are written to ON_BOARDING_COMMAND and answered on ON_BOARDING_RESPONSE; OTA_COMMAND and OTA_DATA
 * carry the firmware update.
 */
enum class BLECarDiffuserNotOnboardedCharacteristicUUID(override val value: UUID) : CharacteristicUUID {
    ON_BOARDING_COMMAND(UUID.fromString("effc7a0a-9889-44b0-a80b-1ee079591945")),
    ON_BOARDING_RESPONSE(UUID.fromString("effc7a0b-9889-44b0-a80b-1ee079591945")),
    OTA_COMMAND(UUID.fromString("effc7a0c-9889-44b0-a80b-1ee079591945")),
    OTA_DATA(UUID.fromString("effc7a0d-9889-44b0-a80b-1ee079591945"))
}
