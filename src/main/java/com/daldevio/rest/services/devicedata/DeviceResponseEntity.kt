/*
 * Holds one device record read by Gson from JSON; every field except deviceId is nullable and
 * defaults to null, apart from schedules, which defaults to an empty list. The model field goes
 * through the nested deserializer, which turns a JSON primitive into an Int code. A secondary
 * constructor builds a minimal record from an id and a model code, and isMalformedResponse checks
 * how the two version strings relate.
 */
package com.daldevio.rest.services.devicedata

import com.daldevio.rest.services.schedules.ScheduleResponseEntity
import com.google.gson.annotations.JsonAdapter
import com.google.gson.JsonDeserializer
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

data class DeviceResponseEntity (
        @SerializedName("setupComplete")
        val setupComplete: Boolean? = null,
        @SerializedName("deviceId")
        val deviceId: String,
        @SerializedName("fwVersion")
        val fwVersion: String? = null,
        @SerializedName("rssi")
        val rssi: String? = null,
        @SerializedName("hwVersion")
        val hwVersion: String? = null,
        @SerializedName("modelNumber")
        val modelNumber: String? = null,
        @SerializedName("model")
        @JsonAdapter(DeviceResponseEntity.ModelDeserializer::class)
        val model: Int?=null,
        @SerializedName("roomType")
        val roomType: String? = null,
        @SerializedName("roomName")
        val roomName: String? = null,
        @SerializedName("bay1")
        val bay1: DeviceResponseBayEntity? = null,
        @SerializedName("bay2")
        val bay2: DeviceResponseBayEntity? = null,
        @SerializedName("connected")
        val connected: Boolean? = null,
        @SerializedName("deviceStatus")
        val deviceStatus: String? = null,
        @SerializedName("ambientMode")
        val ambientMode: Boolean? = null,
        @SerializedName("serialNumber")
        val serialNumber: String? = null,
        @SerializedName("deviceLocation")
        val deviceLocation: DeviceResponseDeviceLocationEntity? = null,
        @SerializedName("ssid")
        val ssid: String? = null,
        @SerializedName("deviceDefaults")
        val deviceDefaults: DeviceResponseDefaultsEntity? = null,
        @SerializedName("awayMode")
        val awayMode: DeviceResponseAwayModeEntity? = null,
        @SerializedName("controller")
        val controller: String? = null,
        @SerializedName("controllingSchedule")
        val controllingSchedule: Int? = null,
        @SerializedName("uid")
        val uid: String? = null,
        @SerializedName("schedules")
        val schedules: List<ScheduleResponseEntity>? = emptyList(),
        @SerializedName("timer")
        val timer: DeviceResponseTimerEntity? = null,
        @SerializedName("position")
        val position: Int? = null,
        @SerializedName("onboarded")
        val onboarded: String? = null,
        @SerializedName("ota")
        val ota: DeviceResponseOtaEntity? = null,
        @SerializedName("otaVer")
        val otaVersion: Int? = null,
        @SerializedName("deviceVer")
        val deviceVersion: String? = null
) {

        // Sets position to 0 and leaves every other field at its default, so
        // DeviceResponseEntity("abc", 2) has deviceId "abc", model 2, position 0, schedules empty
        // and the rest null.
        constructor(diffuserId: String, modelCode: Int) : this(deviceId = diffuserId, model = modelCode, position = 0)

        // Numeric model values are taken as is; the string "dual" maps to 1, any other value to -1.
        class ModelDeserializer : JsonDeserializer<Int?> {
                // Returns null when the element is missing or is not a primitive, which covers
                // JSON null, objects and arrays; any primitive always yields an Int.
                override fun deserialize(
                        json: JsonElement?,
                        typeOfT: Type?,
                        context: JsonDeserializationContext?
                ): Int? {
                        return if (null != json && json.isJsonPrimitive) {
                                when {
                                        // Numbers take the numeric branch before any string
                                        // comparison, so 1 and "dual" both end up as 1.
                                        json.asJsonPrimitive.isNumber -> json.asInt
                                        // A boolean primitive reads as the string "true" or
                                        // "false", fails the match and falls to -1, as does any
                                        // string such as "single".
                                        try {
                                                json.asString == "dual"
                                        } catch (expection: NumberFormatException) {
                                                null
                                        } == true -> 1
                                        else -> -1
                                }
                        } else {
                                null
                        }
                }

        }
        // True only when hwVersion is null or empty while fwVersion holds text: hwVersion null
        // with fwVersion "1.2" gives true, but both empty gives false.
        fun isMalformedResponse(): Boolean {
                return hwVersion.isNullOrEmpty() && fwVersion.isNullOrEmpty().not()
        }
}
