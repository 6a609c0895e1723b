/*
 * Maps the second devices response, in which all four arrays, car included, go through per-field
 * adapters. Wall, plus and mini become HomeDiffuserResponseEntity lists, and car becomes a
 * CarDiffuserResponseEntity list. Each adapter creates a GenericDeviceEntityDeserializer with its
 * target class and default model, then returns that deserializer's result. The generic
 * deserializer walks the JSON array element by element. When one element fails, it substitutes a
 * bare entity rebuilt from deviceId, so the other devices are still returned.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.Gson
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import timber.log.Timber
import com.google.gson.annotations.JsonAdapter
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

data class GetDevicesResponseEntityV2(
    @SerializedName("wall") @JsonAdapter(WallDiffusersResponseEntityDeserializer::class) val wallDevices: List<HomeDiffuserResponseEntity> = emptyList(),
    @SerializedName("plus") @JsonAdapter(PlusDiffuserResponseEntityDeserializer::class) val plusDevices: List<HomeDiffuserResponseEntity> = emptyList(),
    @SerializedName("mini") @JsonAdapter(MiniDiffuserResponseEntityDeserializer::class) val miniDevices: List<HomeDiffuserResponseEntity> = emptyList(),
    @SerializedName("car") @JsonAdapter(CarDiffuserResponseEntityDeserializer::class) val carDevices: List<CarDiffuserResponseEntity> = emptyList()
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
            // Results are collected as Any because targetClass is only known at runtime, and Gson
            // stores the returned list in the typed field without checking the element types.
            val devices = mutableListOf<Any>()
            json?.getAsJsonArray()?.forEach { deviceElement ->
                try {
                    devices.add(Gson().fromJson(deviceElement, targetClass))
                } catch (e: Exception) {
                    // Fall back to a bare device built from its id and the default model
                    deviceElement.getAsJsonObject().getAsJsonPrimitive("deviceId")?.let { deviceIdJsonPrimitive ->
                        Timber.e(Domain.REST, GenericDeviceEntityDeserializer::class.java.simpleName, "Failed to parse entity ${deviceIdJsonPrimitive}. Error:${e.message}.")
                        // Rebuilds a bare entity by reflection through a (String, primitive int)
                        // constructor. For example, a failing car element {"deviceId":"c7"}
                        // becomes CarDiffuserResponseEntity("c7", 2). An element without deviceId
                        // is not logged and is left out, so the result can be shorter than the
                        // input array.
                        targetClass.getDeclaredConstructor(String::class.java, Int::class.java).newInstance(deviceIdJsonPrimitive.getAsString(), defaultModel).let { plainDevice ->
                            devices.add(plainDevice)
                        }
                    }
                }
            }
            // Returns a read-only copy, so later changes to the working list cannot reach the
            // stored field.
            return devices.toList()
        }
    }

    class WallDiffusersResponseEntityDeserializer : JsonDeserializer<List<Any>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): List<Any> {
            return GenericDeviceEntityDeserializer<HomeDiffuserResponseEntity>(HomeDiffuserResponseEntity::class.java, 1).deserialize(json, typeOfT, context)
        }
    }

    class PlusDiffuserResponseEntityDeserializer : JsonDeserializer<List<Any>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): List<Any> {
            return GenericDeviceEntityDeserializer<HomeDiffuserResponseEntity>(HomeDiffuserResponseEntity::class.java, 3).deserialize(json, typeOfT, context)
        }
    }

    class MiniDiffuserResponseEntityDeserializer : JsonDeserializer<List<Any>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): List<Any> {
            return GenericDeviceEntityDeserializer<HomeDiffuserResponseEntity>(HomeDiffuserResponseEntity::class.java, 4).deserialize(json, typeOfT, context)
        }
    }

    class CarDiffuserResponseEntityDeserializer : JsonDeserializer<List<Any>> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): List<Any> {
            // Car entries use default model 2, unlike the wall 1, plus 3 and mini 4 used by the
            // home-diffuser adapters.
            return GenericDeviceEntityDeserializer<CarDiffuserResponseEntity>(CarDiffuserResponseEntity::class.java, 2).deserialize(json, typeOfT, context)
        }
    }
}
