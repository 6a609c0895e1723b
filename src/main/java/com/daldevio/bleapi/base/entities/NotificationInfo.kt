/*
 * Bundles a characteristic UUID, the Response class to produce, and a command that may be null.
 */
package com.daldevio.bleapi.base.entities

data class NotificationInfo<T : Response>(
    val notificationCharacteristicUUID: CharacteristicUUID,
    val responseClass: Class<T>,
    val command: Command?,
)
