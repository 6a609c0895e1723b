/*
 * Lets each characteristic identifier type expose its UUID through one shared property.
 */
package com.daldevio.bleapi.base.entities

import java.util.UUID

interface CharacteristicUUID {
    val value: UUID
}
