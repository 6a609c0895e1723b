/*
 * Reads the wall key into a list of devices, passing its parsing to a custom deserializer named in
 * the qt5 annotation.
 */
package com.daldevio.rest.entity.response

import java.lang.reflect.Type
import com.google.gson.annotations.SerializedName
import unnamed.mu5
import unnamed.pu5
import unnamed.qt5
import unnamed.qu5

data class WallDevicesResponseEntity(
    @SerializedName("wall")
    @qt5(WallDevicesResponseEntityDeserializer::class)
    var wallDevices: List<DeviceResponseEntity> = emptyList()
) {

    class WallDevicesResponseEntityDeserializer : pu5<List<DeviceResponseEntity>> {
        /**
         * Builds a new generic deserializer on each call and returns its result, unchanged, for
         * the same json, type and context.
         */
        override fun deserialize(json: qu5, typeOfT: Type, context: mu5): List<DeviceResponseEntity> {
            return GetDevicesResponseEntity.GenericDeviceEntityDeserializer(DeviceResponseEntity::class.java, 1)
                .deserialize(json, typeOfT, context)
        }
    }
}
