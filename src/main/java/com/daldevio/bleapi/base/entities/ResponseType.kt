/*
 * Response kinds as a sealed interface: Notify wraps a NotificationInfo, and its companion invoke
 * lets callers build one from characteristic UUID, response class and an optional command.
 */
package com.daldevio.bleapi.base.entities

sealed interface ResponseType {
    data class Notify<T : Response>(val info: NotificationInfo<T>) : ResponseType {
        companion object {
            operator fun <T : Response> invoke(
                notificationCharacteristicUUID: CharacteristicUUID,
                responseClass: Class<T>,
                command: Command? = null
            ): Notify<T> = Notify(
                info = NotificationInfo(
                    notificationCharacteristicUUID,
                    responseClass,
                    command
                )
            )
        }
    }
}
