/*
 * Maps a devices reply into four lists keyed wall, plus, mini and car. Each list is empty when its
 * key is missing, since every constructor parameter has a default. The wall, plus and mini lists
 * go through field-level Gson adapters. Plus and mini both delegate to
 * GenericDeviceEntityDeserializer, which parses each array element on its own so that one bad
 * device doesn't fail the whole reply. Car devices use Gson's ordinary list handling.
 */
package com.daldevio.rest.entity.response

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.w
import java.lang.reflect.Type
import unnamed.lnb

data class GetDevicesResponseEntity(
    @SerializedName("wall")
    @JsonAdapter(WallDevicesResponseEntity.WallDevicesResponseEntityDeserializer::class)
    val wallDevices: List<DeviceResponseEntity> = emptyList(),

    @SerializedName("plus")
    @JsonAdapter(PlusDevicesResponseEntityDeserializer::class)
    val plusDevices: List<DeviceResponseEntity> = emptyList(),
    @SerializedName("mini")
    @JsonAdapter(MiniDevicesResponseEntityDeserializer::class)
    val miniDevices: List<DeviceResponseEntity> = emptyList(),
    @SerializedName("car") val carDevices: List<OnboardedCarDiffuser> = emptyList(),
) {
    /**
     * Takes the same path as the plus adapter below; only the fallback model differs.
     */
    internal class MiniDevicesResponseEntityDeserializer : JsonDeserializer<List<DeviceResponseEntity>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): List<DeviceResponseEntity> {
            return GenericDeviceEntityDeserializer(
                targetClass = DeviceResponseEntity::class.java,
                // Model assigned to mini devices that fail to parse
                defaultModel = 4
            ).deserialize(json, typeOfT, context)
        }
    }

    internal class PlusDevicesResponseEntityDeserializer : JsonDeserializer<List<DeviceResponseEntity>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): List<DeviceResponseEntity> {
            return GenericDeviceEntityDeserializer(
                targetClass = DeviceResponseEntity::class.java,
                // Model assigned to plus devices that fail to parse
                defaultModel = 3
            ).deserialize(json, typeOfT, context)
        }
    }

    // Generic deserializer: each device parses through [targetClass]. A device
    // that fails to parse is kept with only its `deviceId`, not connected and
    // [defaultModel]; one without a `deviceId` is skipped.
    internal class GenericDeviceEntityDeserializer<T : Any>(
        private val targetClass: Class<T>,
        private val defaultModel: Int
    ) : JsonDeserializer<List<T>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): List<T> {
            val devices = mutableListOf<T>()
            // A null json yields an empty list, while a non-array value throws from asJsonArray
            // outside the try.
            json?.asJsonArray?.forEach { elem ->
                try {
                    // This uses a new Gson rather than context, so adapters registered on the
                    // calling Gson are not applied here, and a failure affects this element only.
                    val device = Gson().fromJson(elem, targetClass)
                    devices.add(device)
                } catch (e: Exception) {
                    // Hacky fallback: extract the `deviceId` field directly
                    elem.asJsonObject.getAsJsonPrimitive("deviceId")?.let { deviceIdJson ->
                        lnb.a.w(Domain.REST, GenericDeviceEntityDeserializer::class.java.simpleName, "Failed to parse entity $deviceIdJson. Error:${e.message}.")
                        // Needs targetClass to declare a (String, boolean, int) constructor. For
                        // example, a failing plus element with deviceId "abc" becomes an instance
                        // built from ("abc", false, 3). If elem isn't an object, asJsonObject
                        // throws out of the catch.
                        devices.add(targetClass.getDeclaredConstructor(String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType).newInstance(deviceIdJson.asString, false, defaultModel))
                    }
                }
            }
            // Returns a read-only copy in array order, without the skipped elements.
            return devices.toList()
        }
    }
}
