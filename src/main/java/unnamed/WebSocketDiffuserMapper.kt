/*
 * Merges diffuser data received over the WebSocket into the app's existing CarDiffuser and
 * HomeDiffuser models. Most fields follow one rule: a non-null value in the record wins, and
 * otherwise the stored value is kept. toCarDiffuser and toHomeDiffuser build a new object and call
 * small converters for bays, fragrances, names, defaults, nightlight, away mode, OTA and wifi.
 * Schedule and timer records arrive separately and rebuild a HomeDiffuser that changes only the
 * schedules map or the timer.
 */
package unnamed

import android.graphics.Color
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.entities.ScentType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.toColorInt
import com.daldevio.base.utility.toEmojiString
import com.daldevio.websocket.entity.WebSocketAwayMode
import com.daldevio.websocket.entity.WebSocketBay
import com.daldevio.websocket.entity.WebSocketDeviceDefaults
import com.daldevio.websocket.entity.WebSocketDeviceLocation
import com.daldevio.websocket.entity.WebSocketDeviceOta
import com.daldevio.websocket.entity.WebSocketDiffuserNameRecord
import com.daldevio.websocket.entity.WebSocketDiffuserRecord
import com.daldevio.websocket.entity.WebSocketDiffuserWifiRecord
import com.daldevio.websocket.entity.WebSocketFragranceRecord
import com.daldevio.websocket.entity.WebSocketNightlight
import com.daldevio.websocket.entity.WebSocketScheduleDays
import com.daldevio.websocket.entity.WebSocketScheduleRecord
import com.daldevio.websocket.entity.WebSocketTimerRecord

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.TimeZone

// Extension functions for converting WebSocket records to domain models.

fun WebSocketDiffuserRecord.updatePosition(carDiffuser: CarDiffuser): CarDiffuser = carDiffuser.apply {
    // Changes the passed instance itself through apply and returns it. A null record position
    // leaves the stored one as it is.
    this.position = this@updatePosition.position ?: carDiffuser.position
}

/**
 * deviceId and isConnected always come from the stored diffuser, and batteryRemaining always comes
 * from the record, even when it is null. Every other field uses the record value first and the
 * stored value as a fallback.
 */
fun WebSocketDiffuserRecord.toCarDiffuser(carDiffuser: CarDiffuser, resourceProvider: ResourceProvider): CarDiffuser {
    // The stored model code becomes a string so both branches share one type. resolveName later
    // reads it with toIntOrNull, so a non-numeric model gives null there.
    val modelCode = model ?: "${carDiffuser.model.modelCode}"
    // The hardware version is resolved before the name because resolveName needs it to pick a
    // default display name.
    val hwVersion = hwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: carDiffuser.info.hwVersion
    return CarDiffuser(
        deviceId = carDiffuser.deviceId,
        modelCode = modelCode,
        diffuserName = resolveName(diffuserName, carDiffuser, modelCode.toIntOrNull(), hwVersion, resourceProvider),
        bay = bay1?.toCarBay(carDiffuser.bay) ?: carDiffuser.bay,
        info = DeviceInfo(hwVersion, fwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: carDiffuser.info.fwVersion, DeviceKind.fromByte(2)),
        position = position ?: carDiffuser.position,
        deviceVersion = deviceVersion ?: carDiffuser.deviceVersion,
        needsFwUpdate = needsFwUpdate ?: carDiffuser.needsFwUpdate,
        lastConnectedAt = lastConnectedAt ?: carDiffuser.lastConnectedAt,
        lowBattery = lowBattery ?: carDiffuser.lowBattery,
        ledBrightness = ledBrightness?.toFloat() ?: carDiffuser.ledBrightness,
        batteryRemaining = batteryRemaining,
        isConnected = carDiffuser.isConnected,
    )
}

/**
 * The bay index comes from fanIntensity, and a missing low-fragrance flag counts as false.
 */
private fun WebSocketBay.toCarBay(deviceBay: CarDiffuserBay?): CarDiffuserBay = CarDiffuserBay(
    index = fanIntensity,
    activeAt = activeAt,
    code = code,
    wearingTime = wearingTime,
    isFragranceLow = isFragranceLow ?: false,
    fragrance = fragrance?.toFragrance() ?: if (deviceBay?.fragrance != null && code == deviceBay.code) {
        deviceBay.fragrance
    } else {
        null
    },
    vialAttached = message
)

/**
 * Follows the same record-first, stored-fallback rule as toCarDiffuser. timer, idleUntil and
 * isInitialized are always copied unchanged, because only the schedule and timer updates below
 * change timer.
 */
fun WebSocketDiffuserRecord.toHomeDiffuser(
    homeDiffuser: HomeDiffuser,
    resourceProvider: ResourceProvider
): HomeDiffuser {
    val modelCode = model ?: "${homeDiffuser.model.modelCode}"
    val hwVersion = hwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: homeDiffuser.info.hwVersion
    // Each of the two bays comes from the record merged with its stored bay. If the record has no
    // such bay, the stored bay is used, and if that is missing too, an empty bay.
    return HomeDiffuser(
        deviceId = homeDiffuser.deviceId,
        modelCode = modelCode,
        ambientMode = ambientMode?.let { DiffuserAmbientMode(it) } ?: homeDiffuser.ambientMode,
        diffuserName = resolveName(diffuserName, homeDiffuser, modelCode.toIntOrNull(), hwVersion, resourceProvider),
        isOnline = connected ?: homeDiffuser.isOnline,
        defaultSettings = deviceDefaults?.toDiffuserDefaults(homeDiffuser.defaultSettings) ?: homeDiffuser.defaultSettings,
        scheduling = deviceLocation?.timezone?.let {
            // Only the time zone of the scheduling data is replaced, and the schedules stay.
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise.
            homeDiffuser.scheduling.copy(timeZone = TimeZone.getTimeZone(it))
        } ?: homeDiffuser.scheduling,
        isSetupFinished = isSetupComplete ?: homeDiffuser.isSetupFinished,
        awayMode = awayMode?.toAwayMode(deviceLocation) ?: homeDiffuser.awayMode,
        timer = homeDiffuser.timer,
        info = DeviceInfo(hwVersion, fwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: homeDiffuser.info.fwVersion, DeviceKind.fromByte(2)),
        controllerRaw = resolveController() ?: homeDiffuser.controllerMode.raw,
        idleUntil = homeDiffuser.idleUntil,
        wifiInfo = toWifi(homeDiffuser, wifi),
        position = position ?: homeDiffuser.position,
        isInitialized = homeDiffuser.isInitialized,
        otaInfo = resolveOta(homeDiffuser, ota, otaVersion, deviceVersion),
        lastConnectedAtSeconds = lastConnectedAt ?: homeDiffuser.lastConnectedAtSeconds,
        lastDisconnectedAtSeconds = lastDisconnectedAt ?: homeDiffuser.lastDisconnectedAtSeconds,
        bays = mapOf(
            DiffuserBayType.FIRST_BAY to (bay1?.toHomeBay(homeDiffuser.bays[DiffuserBayType.FIRST_BAY])
                ?: homeDiffuser.bays[DiffuserBayType.FIRST_BAY] ?: HomeDiffuserBay.COMPANION.empty()),

            DiffuserBayType.SECOND_BAY to (bay2?.toHomeBay(homeDiffuser.bays[DiffuserBayType.SECOND_BAY])
                ?: homeDiffuser.bays[DiffuserBayType.SECOND_BAY] ?: HomeDiffuserBay.COMPANION.empty())
        )
    )
}

/**
 * A "schedule" controller is replaced by the number of the controlling schedule, so
 * controllingSchedule 3 gives "3". Any other value, including null, is returned as it is, and a
 * null result makes toHomeDiffuser keep the stored raw controller.
 */
fun WebSocketDiffuserRecord.resolveController(): String? = when (controller) {
    "schedule" -> "$controllingSchedule"
    else -> controller
}

/**
 * Picks the name in priority order. First comes a non-blank name from the record, decoded by
 * toEmojiString. Next comes a model default, used when the stored name is blank or its type is
 * "invalid". Last comes the stored name unchanged. A null model code is treated as "1".
 */
fun resolveName(
    diffuserNameRecord: WebSocketDiffuserNameRecord?,
    diffuser: Diffuser,
    modelCode: Int?,
    hwVersion: DiffuserVersion,
    resourceProvider: ResourceProvider
): DiffuserName = if (diffuserNameRecord != null && diffuserNameRecord.name.isNotBlank()) {
    DiffuserName(diffuserNameRecord.name.toEmojiString(), diffuserNameRecord.type)
} else if (diffuser.diffuserName.name.isBlank() || diffuser.diffuserName
        .type == "invalid"
) {
    DefaultDisplayNames.forModel(modelCode?.toString() ?: "1", hwVersion, resourceProvider)
} else diffuser.diffuserName

/**
 * Each OTA field falls back to the stored value on its own, so a record with only otaVersion keeps
 * the stored status and deviceVersion.
 */
fun resolveOta(homeDiffuser: HomeDiffuser, websocketOtaStatus: WebSocketDeviceOta?, otaVersion: Int?, deviceVersion: String?): OtaInfo {
    return OtaInfo(
        otaStatus = websocketOtaStatus?.toOtaStatus() ?: homeDiffuser.otaInfo.otaStatus,
        otaVersion = otaVersion ?: homeDiffuser.otaInfo.otaVersion,
        deviceVersion = deviceVersion ?: homeDiffuser.otaInfo.deviceVersion,
    )
}

/**
 * Gives null when status is missing, which makes resolveOta keep the stored status instead of
 * writing a percent with no status.
 */
fun WebSocketDeviceOta.toOtaStatus() = status?.let { OtaStatusData(it, percent) }

/**
 * A wifi record replaces the stored wifi info as a whole. Without one, the stored info is returned
 * unchanged.
 */
fun toWifi(homeDiffuser: HomeDiffuser, wifiRecord: WebSocketDiffuserWifiRecord?) = wifiRecord?.let {
    WifiInfo(
        name = it.ssid,
        signalStrength = SignalStrength.fromRssi(it.rssi)
    )
} ?: homeDiffuser.wifiInfo

/**
 * Each setting falls back in three steps: the record, then the stored defaults, then a fixed
 * value. The fixed values are bay index 0, MEDIUM intensity and the nightlight defaults.
 */
fun WebSocketDeviceDefaults.toDiffuserDefaults(diffuserDefaultSettings: DiffuserDefaultSettings?) = DiffuserDefaultSettings(
    bayType = DiffuserBayType.fromBayIndex(this.bay ?: diffuserDefaultSettings?.bayType?.bayIndex ?: 0),
    bay1Intensity = bay1Intensity?.let { FragranceIntensity.fromRaw(it) }
        ?: diffuserDefaultSettings?.bay1Intensity ?: FragranceIntensity.MEDIUM,
    bay2Intensity = bay2Intensity?.let { FragranceIntensity.fromRaw(it) }
        ?: diffuserDefaultSettings?.bay2Intensity ?: FragranceIntensity.MEDIUM,
    lightSettings = nightlight?.toNightlight() ?: diffuserDefaultSettings?.lightSettings
    ?: LightSettings.NightlightDefaults.defaults()
)

/**
 * Every field is copied from the stored diffuser except the schedules map, which gets this record
 * added.
 */
fun WebSocketScheduleRecord.updateWithSchedule(homeDiffuser: HomeDiffuser): HomeDiffuser = HomeDiffuser(
    deviceId = homeDiffuser.deviceId,
    modelCode = "${homeDiffuser.model.modelCode}",
    ambientMode = homeDiffuser.ambientMode,
    diffuserName = homeDiffuser.diffuserName,
    isOnline = homeDiffuser.isOnline,
    defaultSettings = homeDiffuser.defaultSettings,
    scheduling = homeDiffuser.scheduling.copy(schedules = putSchedule(homeDiffuser.scheduling.schedules)),
    lastConnectedAtSeconds = homeDiffuser.lastConnectedAtSeconds,
    lastDisconnectedAtSeconds = homeDiffuser.lastDisconnectedAtSeconds,
    isSetupFinished = homeDiffuser.isSetupFinished,
    awayMode = homeDiffuser.awayMode,
    timer = homeDiffuser.timer,
    info = homeDiffuser.info,
    controllerRaw = homeDiffuser.controllerRaw,
    idleUntil = homeDiffuser.idleUntil,
    wifiInfo = homeDiffuser.wifiInfo,
    position = homeDiffuser.position,
    isInitialized = homeDiffuser.isInitialized,
    otaInfo = homeDiffuser.otaInfo,
    bays = homeDiffuser.bays,
)

/**
 * Works on a copy, so the caller's map is not changed. A record whose number is already a key
 * replaces that schedule, and any other number adds a new entry.
 */
fun WebSocketScheduleRecord.putSchedule(allSchedules: Map<String, DiffuserSchedule>): Map<String, DiffuserSchedule> {
    val mutable = allSchedules.toMutableMap()
    mutable["$number"] = toSchedule()
    return mutable
}

fun WebSocketScheduleRecord.toSchedule(): DiffuserSchedule {
    // start and end must be at least four digit characters in HHMM form: "0730" splits into "07"
    // and "30", giving 7:30. Shorter or non-numeric text throws here.
    val startTime = start.chunked(2)
    val endTime = end.chunked(2)
    return DiffuserSchedule(
        key = "$number",
        start = DeviceScheduleTimeEntity(startTime[0].toInt(), startTime[1].toInt()),
        end = DeviceScheduleTimeEntity(endTime[0].toInt(), endTime[1].toInt()),
        days = days.toDayIndices(),
        intensity = FragranceIntensity.fromRaw(intensity),
        lightSettings = nightlight?.toNightlight() ?: LightSettings.NightlightDefaults.defaults(),
        bayType = DiffuserBayType.fromBayIndex(bay),
        disableUntilEpochSeconds = disableUntil ?: 0,
        name = name?.toEmojiString()
    )
}

/**
 * Index 0 is Sunday and index 6 is Saturday, so a record with only monday and friday set gives [1,
 * 5].
 */
fun WebSocketScheduleDays.toDayIndices(): List<Int> = buildList {
    listOf(sunday, monday, tuesday, wednesday, thursday, friday, saturday).forEachIndexed { i, it ->
        if (it) add(i)
    }
}

/**
 * Every field is copied from the stored diffuser except the timer, which is rebuilt from this
 * record.
 */
fun WebSocketTimerRecord.updateWithTimer(homeDiffuser: HomeDiffuser): HomeDiffuser = HomeDiffuser(
    deviceId = homeDiffuser.deviceId,
    modelCode = "${homeDiffuser.model.modelCode}",
    ambientMode = homeDiffuser.ambientMode,
    diffuserName = homeDiffuser.diffuserName,
    isOnline = homeDiffuser.isOnline,
    defaultSettings = homeDiffuser.defaultSettings,
    scheduling = homeDiffuser.scheduling,
    isSetupFinished = homeDiffuser.isSetupFinished,
    awayMode = homeDiffuser.awayMode,
    timer = toTimer(),
    lastConnectedAtSeconds = homeDiffuser.lastConnectedAtSeconds,
    lastDisconnectedAtSeconds = homeDiffuser.lastDisconnectedAtSeconds,
    info = homeDiffuser.info,
    controllerRaw = homeDiffuser.controllerRaw,
    idleUntil = homeDiffuser.idleUntil,
    wifiInfo = homeDiffuser.wifiInfo,
    position = homeDiffuser.position,
    isInitialized = homeDiffuser.isInitialized,
    otaInfo = homeDiffuser.otaInfo,
    bays = homeDiffuser.bays,
)

/**
 * A missing end time becomes 0 seconds.
 */
fun WebSocketTimerRecord.toTimer() = DiffuserTimer(
    startedAtSeconds = start,
    endsAtSeconds = end ?: 0,
    bayType = DiffuserBayType.fromBayIndex(bay),
    intensity = FragranceIntensity.fromRaw(intensity)
)

fun WebSocketAwayMode.toAwayMode(
    location: WebSocketDeviceLocation?,
): AwayMode = AwayMode(
    isEnabled = enabled ?: false,
    startedAtSeconds = if (away == true) {
        try {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val localDateTime = LocalDateTime.parse(latestAwayEvent, formatter)
            localDateTime.toInstant(ZoneOffset.UTC).epochSecond
        } catch (throwable: Exception) {
            // Any parse failure gives 1, which stays distinct from the 0 used when the device is
            // not away.
            1L
        }
    } else {
        0L
    },
    location = location?.toLocation()
)

/**
 * A missing colour, or one equal to black, becomes white. A missing brightness becomes 0, and a
 * missing active flag becomes false.
 */
fun WebSocketNightlight.toNightlight() = LightSettings(
    active = active ?: false,
    color = color?.let { colorHex ->
        colorHex.toColorInt().takeIf { it != Color.BLACK } ?: Color.WHITE
    } ?: Color.WHITE,
    brightness = brightness ?: 0
)

/**
 * A location is built only when latitude, longitude and radius are all present. If any one is
 * missing, the result is null.
 */
fun WebSocketDeviceLocation.toLocation() = if (
    latitude != null
    && longitude != null
    && radius != null
) {
    DiffuserLocation(
        coordinates = Coordinates(latitude!!, longitude!!),
        ecodianDistance = Distance.of(radius!!)
    )
} else null

/**
 * id, name and fragranceCode are required. If any is null, the exception is caught, logged, and
 * UNSET_FRAGRANCE is returned instead. Missing image URLs and colour become empty strings.
 */
fun WebSocketFragranceRecord.toFragrance(): FragranceEntity2 {
    return try {
        return FragranceEntity2(
            id = this.id!!,
            description = description,
            squareImageUrl = this.squareImageUrl,
            legacyImageUrl = this.backgroundImgLegacyUrl ?: "",
            backgroundImageUrl = this.backgroundImgUrl ?: "",
            vialImageUrl = this.vialUrl ?: "",
            packagingColor = this.placeholderColor ?: "",
            name = this.name!!,
            brandName = this.brandName,
            notes = this.scentNotes?.let {
                ScentNotes(it.top, it.middle, it.bottom)
            } ?: ScentNotes.EMPTY,
            scentTypes = this.scentTypes?.map { ScentType(name = it.name, icon = it.iconUrl) } ?: emptyList(),
            code = this.fragranceCode!!,
            expectedLifeHours = this.expectedLifeHours
        )
    } catch (e: Exception) {
        Logger.e(Domain.DATASOURCES, "WebSocketDeviceRecordMapper", "Error while parsing WebSocketFragranceRecord", e)
        FragranceEntity2.UNSET_FRAGRANCE
    }
}

/**
 * bayNumber is the last three characters of the code, so "AB12345" gives "345". A shorter code is
 * used whole, and a null code gives null. refilled comes from the record's id. vialId and message
 * come only from the record, with no stored fallback.
 */
fun WebSocketBay.toHomeBay(deviceBay: HomeDiffuserBay?): HomeDiffuserBay = HomeDiffuserBay(
    fragranceCode = code,
    bayNumber = code?.takeLast(3),
    wearingTime = wearingTime ?: deviceBay?.wearingTime ?: 0,
    fragrance = fragrance?.toFragrance() ?: if (deviceBay?.fragrance != null && code == deviceBay.rawFragranceCode) {
        deviceBay.fragrance
    } else {
        null
    },
    refilled = id ?: deviceBay?.refilled ?: 0,
    activatedAt = activeAt ?: deviceBay?.activatedAt ?: 0,
    isSmartVial = this.isSmartVial ?: deviceBay?.isSmartVial ?: false,
    vialId = vialId,
    isFragranceLowFlag = this.isFragranceLow ?: deviceBay?.isFragranceLowFlag,
    message = message,
)
