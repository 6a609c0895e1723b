/*
 * Contract for types that expose a BLE service identifier as a UUID.
 */
package com.daldevio.bleapi.base.entities

import java.util.UUID

interface ServiceUUID {
    val value: UUID
}
