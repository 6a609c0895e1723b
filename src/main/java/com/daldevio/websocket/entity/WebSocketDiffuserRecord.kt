/*
 * Describes one diffuser's state as Gson reads it from a websocket message, with each JSON key
 * bound to a property by @SerializedName. Nested objects such as bays, away mode, location, Wi-Fi,
 * OTA data and room profile map to their own WebSocket entity classes. Capabilities reuse the REST
 * device-data response type, so the capabilities JSON here must match that type's shape.
 */
package com.daldevio.websocket.entity

import com.daldevio.rest.services.devicedata.DiffuserCapabilitiesResponseEntity
import com.google.gson.annotations.SerializedName

data class WebSocketDiffuserRecord (
    @SerializedName ("ambientMode"        ) val ambientMode        : Boolean?             = null,
    @SerializedName ("awayMode"           ) val awayMode           : WebSocketAwayMode?       = null,
    @SerializedName ("bay1"               ) val bay1               : WebSocketBay?           = null,
    @SerializedName ("bay2"               ) val bay2               : WebSocketBay?           = null,
    @SerializedName ("connected"          ) val connected          : Boolean?             = null,
    @SerializedName ("controller"         ) val controller         : String?             = null,
    @SerializedName ("controllingSchedule") val controllingSchedule: Int?                = null,
    @SerializedName ("deviceDefaults"     ) val deviceDefaults     : WebSocketDeviceDefaults? = null,
    @SerializedName ("deviceLocation"     ) val deviceLocation     : WebSocketDeviceLocation? = null,
    @SerializedName ("fwVersion"          ) val fwVersion          : String?             = null,
    @SerializedName ("hwVersion"          ) val hwVersion          : String?             = null,
    @SerializedName ("lowBattery"         ) val lowBattery         : Boolean?             = null,
    @SerializedName ("ledBrightness"      ) val ledBrightness      : Int?                = null,
    @SerializedName ("model"              ) val model              : String?             = null,
    @SerializedName ("needsFwUpdate"      ) val needsFwUpdate      : Boolean?             = null,
    @SerializedName ("onboarded"          ) val onboarded          : String?             = null,
    @SerializedName ("displayName"        ) val diffuserName       : WebSocketDiffuserNameRecord? = null,
    @SerializedName ("setupComplete"      ) val isSetupComplete    : Boolean?             = null,
    @SerializedName ("wifi"               ) val wifi               : WebSocketDiffuserWifiRecord? = null,
    @SerializedName ("position"           ) val position           : Int?                = null,
    @SerializedName ("ota"                ) val ota                : WebSocketDeviceOta?      = null,
    @SerializedName ("otaVer"             ) val otaVersion         : Int?                = null,
    @SerializedName ("deviceVer"          ) val deviceVersion      : String?             = null,
    @SerializedName ("lastConnectedAt"    ) val lastConnectedAt    : Long?                = null,
    @SerializedName ("lastDisconnectedAt" ) val lastDisconnectedAt : Long?                = null,
    @SerializedName ("batteryRemaining"   ) val batteryRemaining   : Int?                = null,
    @SerializedName ("roomProfile"        ) val roomProfile        : WebSocketRoomProfileEntity? = null,
    @SerializedName ("capabilities"       ) val capabilities       : DiffuserCapabilitiesResponseEntity? = null,
    @SerializedName ("diffusionMode"      ) val diffusionMode      : String?             = null

)
