/*
 * Converts car and home diffuser REST response entities into the app's CarDiffuser and
 * HomeDiffuser models. The two public entry points, toCarDiffuser and toHomeDiffuser, hand nested
 * parts such as bays, defaults, nightlight, timer, away mode, location and OTA status to private
 * converters. Most missing fields fall back to fixed values such as false, 0, MEDIUM intensity or
 * UNSET_VERSION instead of failing. Both entry points share resolveDisplayName, which prefers a
 * name sent by the server and otherwise asks DefaultDisplayNames through the ResourceProvider. The
 * functions keep no state between calls.
 */
package unnamed

import android.graphics.Color
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.toColorInt
import com.daldevio.base.utility.toEmojiString
import com.daldevio.rest.services.devicedata.CarDiffuserBayResponseEntity
import com.daldevio.rest.services.devicedata.CarDiffuserResponseEntity
import com.daldevio.rest.services.devicedata.DiffuserDisplayNameResponseEntity
import com.daldevio.rest.services.devicedata.DiffuserOtaStatusResponseEntity
import com.daldevio.rest.services.devicedata.HomeDiffuserAwayModeResponseEntity
import com.daldevio.rest.services.devicedata.HomeDiffuserBayResponseEntity
import com.daldevio.rest.services.devicedata.HomeDiffuserDefaultsResponseEntity
import com.daldevio.rest.services.devicedata.HomeDiffuserLocationResponseEntity
import com.daldevio.rest.services.devicedata.HomeDiffuserNightlightResponseEntity
import com.daldevio.rest.services.devicedata.HomeDiffuserResponseEntity
import com.daldevio.rest.services.devicedata.HomeDiffuserTimerResponseEntity

import java.util.TimeZone

/**
 * hwVersion is parsed twice here. For the name lookup a missing value stays null, while in
 * DeviceInfo it becomes UNSET_VERSION. Absent LED brightness becomes 10f and absent deviceVersion
 * becomes "1".
 */
fun CarDiffuserResponseEntity.toCarDiffuser(resourceProvider: ResourceProvider): CarDiffuser =
    CarDiffuser(
        deviceId = deviceId,
        modelCode = modelCode.toString(),
        position = position,
        diffuserName = resolveDisplayName(displayName, modelCode, hwVersion?.let {
            DiffuserVersion.fromRawVersion(it)
        }, resourceProvider),
        bay = bay?.toCarBay() ?: CarDiffuserBay.empty(),
        info = DeviceInfo(
            hwVersion = hwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: DiffuserVersion.UNSET_VERSION,
            fwVersion = fwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: DiffuserVersion.UNSET_VERSION,
            deviceKind = DeviceKind.fromByte(2),
        ),
        needsFwUpdate = needsFwUpdate ?: false,
        deviceVersion = deviceVersion ?: "1",
        lastConnectedAt = lastConnectedAt,
        lowBattery = lowBattery,
        ledBrightness = ledBrightness?.toFloat() ?: 10f,
        batteryRemaining = batteryRemaining,
    )

/**
 * Only isFragranceLow gets a default (false); every other field keeps the entity's value, null
 * included.
 */
private fun CarDiffuserBayResponseEntity.toCarBay() = CarDiffuserBay(
    fanIntensity = fanIntensity,
    activeAt = activeAt,
    code = code,
    wearingTime = wearingTime,
    isFragranceLow = isFragranceLow ?: false,
    fragrance = fragrance?.toFragranceEntity(),
    infoMessage = infoMessage,
)

/**
 * Declared on a nullable receiver so toHomeDiffuser can pass awayMode without a check. A null
 * receiver gives a disabled mode with startedTimestamp 0 and no location.
 */
private fun HomeDiffuserAwayModeResponseEntity?.toAwayMode(
    location: HomeDiffuserLocationResponseEntity?
): AwayMode2 = this?.run {
    AwayMode2(
        enabled = enabled ?: false,
        startedTimestamp = isAway.let { away ->
            if (away == true) {
                1L
            } else {
                0L
            }
        },
        location = location?.toGeofence(),
    )
} ?: AwayMode2(
    enabled = false,
    startedTimestamp = 0L,
)

/**
 * A missing bay index is read as 0, missing intensities as MEDIUM, and a missing nightlight as the
 * nightlight defaults.
 */
private fun HomeDiffuserDefaultsResponseEntity.toDefaults() = DiffuserDefaultSettings(
    bayType = DiffuserBayType.fromBayIndex(bay ?: 0),
    bay1Intensity = bay1Intensity?.let { FragranceIntensity.fromRaw(it) } ?: FragranceIntensity.MEDIUM,
    bay2Intensity = bay2Intensity?.let { FragranceIntensity.fromRaw(it) } ?: FragranceIntensity.MEDIUM,
    nightlight = nightlight?.toNightlight() ?: LightSettings.NightlightDefaults.default(),
)

private fun HomeDiffuserNightlightResponseEntity.toNightlight(): LightSettings = LightSettings(
    active = active ?: false,
    // Black, a missing color or an unparsable one falls back to white (-1).
    color = try {
        color?.let {
            toColorInt(it).let { ci ->
                if (ci == Color.BLACK) {
                    -1
                } else {
                    ci
                }
            }
        }
    } catch (e: Exception) {
        null
    } ?: -1,
    brightness = brightness ?: 0,
)

/**
 * All three of latitude, longitude and radius are needed. For example, a location with coordinates
 * but no radius yields null, so no geofence is set.
 */
private fun HomeDiffuserLocationResponseEntity.toGeofence(): DiffuserLocation? {
    return if (latitude != null && longitude != null && radius != null) {
        DiffuserLocation(
            coordinates = Coordinates(
                lat = latitude!!,
                lon = longitude!!,
            ),
            radius = Distance.create(radius!!),
        )
    } else {
        null
    }
}

/**
 * A missing bay index here defaults to 1, while toDefaults uses 0. Missing start and end become
 * 0L.
 */
private fun HomeDiffuserTimerResponseEntity.toTimer() = DiffuserTimer(
    start = start ?: 0L,
    end = end ?: 0L,
    bay = DiffuserBayType.fromBayIndex(bay ?: 1),
    intensity = intensity?.let { FragranceIntensity.fromRaw(it) } ?: FragranceIntensity.MEDIUM,
)

fun HomeDiffuserResponseEntity.toHomeDiffuser(resourceProvider: ResourceProvider): HomeDiffuser {

    // Stays null when the response has no wifiInfo. Otherwise the RSSI is mapped to a
    // SignalStrength level.
    val wifiData = wifiInfo?.let { wifi ->
        WifiInfo(
            ssid = wifi.ssid,
            strength = SignalStrength.fromRssi(wifi.rssi),
        )
    }

    var devoyed: DiffuserVersion? = hwVersion?.let { DiffuserVersion.fromRawVersion(it) }

    return HomeDiffuser(
        deviceId = deviceId,
        modelCode = modelCode.toString(),
        position = position,
        diffuserName = resolveDisplayName(displayName, modelCode, devoyed, resourceProvider),
        bays = mapOf(
            DiffuserBayType.FIRST_BAY to (bay1?.toHomeBay() ?: HomeDiffuserBay.empty()),
            DiffuserBayType.SECOND_BAY to (bay2?.toHomeBay() ?: HomeDiffuserBay.empty())
        ),
        defaultSettings = deviceDefaults?.toDefaults() ?: DiffuserDefaultSettings.default,
        timer = timer?.toTimer(),
        scheduling = DiffuserScheduling(
            scheduleMap = schedules?.toScheduleMap() ?: emptyMap(),
            timeZone = deviceLocation?.toTimeZone() ?: TimeZone.getTimeZone("America/Denver"),
        ),
        awayMode = awayMode.toAwayMode(
            location = deviceLocation
        ),
        ambientMode = ambientMode?.let { AmbientMode(it) },
        controllerRaw = resolveController() ?: "default",
        isOnline = connected ?: false,
        isSetupFinished = setupComplete ?: false,
        info = DeviceInfo(
            hwVersion = devoyed ?: DiffuserVersion.UNSET_VERSION,
            fwVersion = fwVersion?.let {
                DiffuserVersion.fromRawVersion(it)
            } ?: DiffuserVersion.UNSET_VERSION,
            deviceKind = DeviceKind.fromByte(2),
        ),
        wifiInfo = wifiData,
        otaInfo = toOtaInfo(
            otaEntity = ota,
            otaVersion = otaVersion,
            deviceVersion = deviceVersion,
        ),
        lastConnectedAtSeconds = lastConnectedAt,
        lastDisconnectedAt = lastDisconnectedAt,
    )
}

/**
 * scentCode is at most the first three characters of code: "ABC123" gives "ABC", and a shorter
 * code is kept whole.
 */
private fun HomeDiffuserBayResponseEntity.toHomeBay() = HomeDiffuserBay(
    code = code,
    scentCode = code?.take(3),
    wearingTime = wearingTime ?: 0L,
    fragrance = fragrance?.toFragranceEntity(),
    id = id ?: 0L,
    activeAt = activeAt ?: 0L,
    isSmartVial = isSmartVial,
    vialId = vialId,
    isFragranceLow = isFragranceLow,
    infoMessage = infoMessage,
)

/**
 * No OtaStatusData is built unless status is present. percent is passed through as-is.
 */
private fun DiffuserOtaStatusResponseEntity.toOtaStatus() =
    status?.let { OtaStatusData(it, percent) }

private fun resolveDisplayName(
    displayName: DiffuserDisplayNameResponseEntity?,
    modelCode: Int?,
    hwVersion: DiffuserVersion?,
    resourceProvider: ResourceProvider,
): DiffuserName {
    // A name that is null, empty or only whitespace counts as missing, so a server name of "  "
    // falls through to the default lookup. A null model code is looked up as "1".
    return if (displayName != null && !displayName.name.isNullOrBlank()) {
        DiffuserName(displayName.name!!.toEmojiString(), displayName.type)
    } else {
        DefaultDisplayNames.lookup(modelCode?.toString() ?: "1", hwVersion, resourceProvider)
    }
}

private fun toOtaInfo(
    otaEntity: DiffuserOtaStatusResponseEntity?,
    otaVersion: Int?,
    deviceVersion: String?,
) = OtaInfo(
    status = otaEntity?.toOtaStatus(),
    otaVersion = otaVersion,
    deviceVersion = deviceVersion,
)

private fun HomeDiffuserLocationResponseEntity.toTimeZone(): TimeZone? {
    // java.util.TimeZone.getTimeZone returns GMT for an ID it does not recognise. A non-null but
    // unknown timezone string therefore gives GMT, not the Denver fallback.
    return timezone?.let { TimeZone.getTimeZone(it) }
}

private fun HomeDiffuserResponseEntity.resolveController(): String? {
    // For the "schedule" controller, the controlling schedule's string form is reported instead of
    // the word "schedule". Any other value, null included, is returned unchanged, and
    // toHomeDiffuser turns null into "default".
    return if (controller == "schedule") {
        controllingSchedule.toString()
    } else {
        controller
    }
}
