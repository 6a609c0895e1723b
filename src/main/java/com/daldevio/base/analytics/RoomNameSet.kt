/*
 * App event logged when a room name is set. It sends room_name and room_type as properties, and
 * the device id defaults to an empty string.
 */
package com.daldevio.base.analytics

class RoomNameSet(
        roomName: String,
        roomType: String,
        deviceId: String? = ""
) :
    DefaultAppEvent(
        "Room Name Set",
        deviceId,
        properties =
            mapOf(
                "room_name" to roomName,
                "room_type" to roomType
            )
    )
