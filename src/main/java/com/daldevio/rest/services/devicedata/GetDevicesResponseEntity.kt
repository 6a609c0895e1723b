/*
 * Maps a devices response whose wall, plus and mini arrays go through per-field Gson adapters,
 * while the car array uses Gson's normal handling. Each of the three adapters builds a
 * GenericDeviceEntityDeserializer with DeviceResponseEntity and its own default model, then
 * delegates to it. That deserializer parses the array one element at a time, so a device that
 * fails to parse is replaced by a bare entity instead of failing the whole response.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.Gson
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.rest.services.cardiffusersetup.OnboardedCarDiffuser
import timber.log.Timber
import com.google.gson.annotations.JsonAdapter
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * All four lists default to empty, and every parameter has a default, so a key missing from the
 * JSON leaves an empty list rather than null.
 */
data class GetDevicesResponseEntity(
    @SerializedName("wall") @JsonAdapter(WallDevicesResponseEntityDeserializer::class) val wallDevices: List<DeviceResponseEntity> = emptyList(),
    @SerializedName("plus") @JsonAdapter(PlusDevicesResponseEntityDeserializer::class) val plusDevices: List<DeviceResponseEntity> = emptyList(),
    @SerializedName("mini") @JsonAdapter(MiniDevicesResponseEntityDeserializer::class) val miniDevices: List<DeviceResponseEntity> = emptyList(),
    @SerializedName("car") val carDevices: List<OnboardedCarDiffuser> = emptyList()
) {
    class GenericDeviceEntityDeserializer<T>(
        val targetClass: Class<*>,
        val defaultModel: Int,
    ) : JsonDeserializer<List<Any>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): List<Any> {
            val devices = mutableListOf<Any>()
            json?.getAsJsonArray()?.forEach { deviceElement ->
                try {
                    // Each element is parsed by a new default Gson rather than the passed context,
                    // so only the target class's own annotations shape the result.
                    devices.add(Gson().fromJson(deviceElement, targetClass))
                } catch (e: Exception) {
                    // Fall back to a bare device built from its id and the default model
                    deviceElement.getAsJsonObject().getAsJsonPrimitive("deviceId")?.let { deviceIdJsonPrimitive ->
                        Timber.e(Domain.REST, GenericDeviceEntityDeserializer::class.java.simpleName, "Failed to parse entity ${deviceIdJsonPrimitive}. Error:${e.message}.")
                        // The fallback needs a declared (String, primitive int) constructor on the
                        // target class. An element without deviceId is dropped, and a non-object
                        // element makes getAsJsonObject throw out of this handler. For example,
                        // {"deviceId":"a1"} with an unparseable field in the wall list becomes
                        // DeviceResponseEntity("a1", 1).
                        targetClass.getDeclaredConstructor(String::class.java, Int::class.java).newInstance(deviceIdJsonPrimitive.getAsString(), defaultModel).let { plainDevice ->
                            devices.add(plainDevice)
                        }
                    }
                }
            }
            return devices.toList()
        }
    }

    class WallDevicesResponseEntityDeserializer : JsonDeserializer<List<Any>> {
        override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): List<Any> {
            // Wall entries fall back to model 1, plus entries to 3 and mini entries to 4, and a
            // new generic deserializer is built on every call.
            return GenericDeviceEntityDeserializer<DeviceResponseEntity>(DeviceResponseEntity::class.java, 1).deserialize(json, typeOfT, context)
        }
    }

    class PlusDevicesResponseEntityDeserializer : JsonDeserializer<List<Any>> {
        override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): List<Any> {
            return GenericDeviceEntityDeserializer<DeviceResponseEntity>(DeviceResponseEntity::class.java, 3).deserialize(json, typeOfT, context)
        }
    }

    class MiniDevicesResponseEntityDeserializer : JsonDeserializer<List<Any>> {
        override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): List<Any> {
            return GenericDeviceEntityDeserializer<DeviceResponseEntity>(DeviceResponseEntity::class.java, 4).deserialize(json, typeOfT, context)
        }
    }

}
