/*
 * Converts REST device-list entries into the cached HomeDiffuser and CarDiffuser entities, and
 * REST schedules into DiffuserSchedule. The object keeps no state; each conversion is a pure
 * function of its arguments and the ResourceProvider. Both diffuser kinds parse the hardware
 * version once and reuse it for the name fallback and for DiffuserInfo. The home path also builds
 * its bays, defaults, timer, away location and room profile. Its schedules go through
 * toScheduleSlots and toDiffuserSchedule, which use toScheduleTime, toDayIndices and
 * toLightSettings. Missing fields are mostly replaced by fixed defaults rather than treated as
 * errors.
 */
package com.daldevio.datasources.utility

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.toColorInt
import com.daldevio.base.utility.toEmojiString
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.entity.RoomProfileDataModel
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.DiffuserCapabilities
import com.daldevio.datasources.entity.diffuser.CarDiffuserBay
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserAmbientMode
import com.daldevio.datasources.entity.diffuser.DiffuserAwayMode
import com.daldevio.datasources.entity.diffuser.DiffuserDefaultSettings
import com.daldevio.datasources.entity.diffuser.DiffuserInfo
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.DiffuserOtaInfo
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.entity.diffuser.DiffuserScheduling
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.DiffuserWifiInfo
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.entity.diffuser.OperatingEnv
import com.daldevio.datasources.entity.diffuser.OtaStatusData
import com.daldevio.datasources.entity.diffuser.WifiRssiEnum
import com.daldevio.rest.services.devicedata.CarDiffuserBayResponseEntity
import com.daldevio.rest.services.devicedata.CarDiffuserResponseEntity
import com.daldevio.rest.services.devicedata.DiffuserDisplayNameResponseEntity
import com.daldevio.rest.services.devicedata.HomeDiffuserBayResponseEntity
import com.daldevio.rest.services.devicedata.HomeDiffuserResponseEntity
import com.daldevio.rest.services.roomprofiles.RoomProfileMeasurementResponseEntity
import com.daldevio.rest.services.roomprofiles.RoomProfileMeasurementsResponseEntity
import com.daldevio.rest.services.roomprofiles.RoomProfilesResponseEntity
import com.daldevio.rest.services.schedules.ScheduleDaysEntity
import com.daldevio.rest.services.schedules.ScheduleResponseEntity
import java.util.TimeZone
import unnamed.toDataFragranceEntity
import unnamed.toRoomProfileDataModel

/**
 * Maps the diffusers of the REST device list (home and car) and their schedules to the cached
 * entities.
 */
object CarDiffuserMapper {

    /**
     * Used only when the device location or its timezone is null. TimeZone.getTimeZone gives GMT
     * for an id it does not recognise.
     */
    private const val DEFAULT_TIMEZONE = "America/Denver"

    fun toHomeDiffuser(entity: HomeDiffuserResponseEntity, resourceProvider: ResourceProvider): HomeDiffuser = with(entity) {
        // This shadows the entity's raw hwVersion string; from here on, hwVersion is the parsed
        // value or null.
        val hwVersion = hwVersion?.let { DiffuserVersion.fromRawVersion(it) }
        // Computed before the constructor because autoAlternateFragrances below reuses its
        // diffusionModes.
        val diffuserCapabilities = toCapabilities(capabilities?.diffusionModes)
        // Null flags default to false (connected, setupComplete, awayMode.enabled), and info
        // always reports PRODUCTION. eventTimestamp carries only the isAway flag, as 1 or 0.
        // controllerRaw example: controller "schedule" with controllingSchedule 3 gives "3", and a
        // null controller gives "default".
        HomeDiffuser(
            diffuserId = deviceId,
            modelCode = modelCode.toString(),
            ambientMode = ambientMode?.let { DiffuserAmbientMode(it) },
            // Only the bays the response holds are kept, in bay order.
            bays = LinkedHashMap<DiffuserBayType, HomeDiffuserBay>().apply {
                bay1?.let { put(DiffuserBayType.FIRST_BAY, it.toHomeBay()) }
                // If bay1 is absent, the map holds only SECOND_BAY, so FIRST_BAY may be missing
                // even when a bay exists.
                bay2?.let { put(DiffuserBayType.SECOND_BAY, it.toHomeBay()) }
            },
            diffuserName = toDiffuserName(displayName, modelCode, hwVersion, resourceProvider),
            isOnline = connected ?: false,
            defaultSettings = deviceDefaults?.let {
                // A missing default bay index becomes 0, while the timer below uses 1. The
                // nightlight parts may each be null, and toLightSettings fills them in.
                DiffuserDefaultSettings(
                    bayType = DiffuserBayType.fromBayIndex(it.bay ?: 0),
                    bay1Intensity = FragranceIntensity.fromRaw(it.bay1Intensity),
                    bay2Intensity = FragranceIntensity.fromRaw(it.bay2Intensity),
                    lightSettings = toLightSettings(it.nightlight?.active, it.nightlight?.color, it.nightlight?.brightness)
                )
            } ?: DiffuserDefaultSettings.DEFAULT_SETTINGS,
            scheduling = DiffuserScheduling(
                schedules = toScheduleSlots(schedules),
                timezone = TimeZone.getTimeZone(deviceLocation?.timezone ?: DEFAULT_TIMEZONE)
            ),
            timer = timer?.let {
                // A missing start or end becomes 0 and a missing bay becomes index 1; the
                // intensity is passed raw to FragranceIntensity.fromRaw.
                DiffuserTimer(
                    startTime = it.start ?: 0L,
                    endTime = it.end ?: 0L,
                    bayType = DiffuserBayType.fromBayIndex(it.bay ?: 1),
                    fragranceIntensity = FragranceIntensity.fromRaw(it.intensity)
                )
            },
            isSetupFinished = setupComplete ?: false,
            awayMode = DiffuserAwayMode(
                isActive = awayMode?.enabled ?: false,
                eventTimestamp = if (awayMode?.isAway == true) 1L else 0L,
                location = deviceLocation?.let { toLocation(it.latitude, it.longitude, it.radius) }
            ),
            info = DiffuserInfo(
                hwVersion ?: DiffuserVersion.UNSET_VERSION,
                fwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: DiffuserVersion.UNSET_VERSION,
                OperatingEnv.PRODUCTION
            ),
            // A running schedule is named by its number, the key its schedule is stored under.
            controllerRaw = if (controller == "schedule") controllingSchedule.toString() else controller ?: "default",
            wifiInfo = wifiInfo?.let { DiffuserWifiInfo(it.ssid, WifiRssiEnum.fromRawRssi(it.rssi)) },
            position = position,
            otaInfo = DiffuserOtaInfo(
                otaStatusData = ota?.status?.let { OtaStatusData(it, ota?.percent) },
                otaVersion = otaVersion,
                diffuserVersion = deviceVersion
            ),
            lastConnectedAtSeconds = lastConnectedAt,
            lastDisconnectedAtSeconds = lastDisconnectedAt,
            roomProfile = roomProfile?.let { toRoomProfile(it.name, it.type, it.size, it.height) },
            diffuserCapabilities = diffuserCapabilities,
            autoAlternateFragrances = AutoAlternateFragrances(
                diffuserCapabilities?.diffusionModes,
                diffusionMode?.let { DiffuserDiffusionMode.fromValue(it) }
            )
        )
    }

    /** The room profile the back end holds for a diffuser: one size and one height, no image. */
    fun toRoomProfile(
        name: String?,
        type: String?,
        size: RoomProfileMeasurementResponseEntity?,
        height: RoomProfileMeasurementResponseEntity?
    ): RoomProfileDataModel =
        RoomProfilesResponseEntity(null, name, type, RoomProfileMeasurementsResponseEntity(listOfNotNull(size), listOfNotNull(height)))
            .toRoomProfileDataModel()

    /**
     * A null list gives null capabilities, while an empty list gives capabilities with no modes;
     * each string goes through DiffuserDiffusionMode.fromValue.
     */
    fun toCapabilities(diffusionModes: List<String>?): DiffuserCapabilities? =
        diffusionModes?.let { modes -> DiffuserCapabilities(modes.map { DiffuserDiffusionMode.fromValue(it) }) }

    /**
     * Fallbacks differ from the home path: a missing bay becomes an empty CarDiffuserBay(),
     * deviceVersion becomes "1", needsFwUpdate becomes false and ledBrightness becomes 10f.
     */
    fun toCarDiffuser(entity: CarDiffuserResponseEntity, resourceProvider: ResourceProvider): CarDiffuser = with(entity) {
        val hwVersion = hwVersion?.let { DiffuserVersion.fromRawVersion(it) }
        CarDiffuser(
            diffuserId = deviceId,
            modelCode = modelCode.toString(),
            diffuserName = toDiffuserName(displayName, modelCode, hwVersion, resourceProvider),
            bay = bay?.toCarBay() ?: CarDiffuserBay(),
            info = DiffuserInfo(
                hwVersion ?: DiffuserVersion.UNSET_VERSION,
                fwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: DiffuserVersion.UNSET_VERSION,
                OperatingEnv.PRODUCTION
            ),
            position = position,
            deviceVersion = deviceVersion ?: "1",
            needsFwUpdate = needsFwUpdate ?: false,
            lastConnectedAt = lastConnectedAt,
            lowBattery = lowBattery,
            ledBrightness = ledBrightness?.toFloat() ?: 10f,
            batteryRemaining = batteryRemaining
        )
    }

    /** The device's slots in order; a null entry is a free slot, kept under its index. */
    fun toScheduleSlots(entities: List<ScheduleResponseEntity?>?): Map<String, DiffuserSchedule?> =
        entities.orEmpty().mapIndexed { slot, entity ->
            val schedule = entity?.let { toDiffuserSchedule(it) }
            (if (schedule != null) schedule.scheduleId.orEmpty() else slot.toString()) to schedule
        }.toMap()

    /**
     * A schedule is keyed by its number, or by its id when it has no number. Times come as "HHMM".
     */
    fun toDiffuserSchedule(entity: ScheduleResponseEntity): DiffuserSchedule = with(entity) {
        // Example: number 2 with id "abc" gives scheduleId "2", and a null number gives "abc". A
        // null disableUntil becomes 0.
        DiffuserSchedule(
            scheduleId = number?.toString() ?: id,
            startTime = toScheduleTime(start),
            endTime = toScheduleTime(end),
            days = toDayIndices(days),
            fragranceIntensity = FragranceIntensity.fromRaw(intensity),
            lightSettings = toLightSettings(nightlight?.active, nightlight?.color, nightlight?.brightness),
            bayType = DiffuserBayType.fromBayIndex(bay),
            disabledUntil = disableUntil ?: 0L,
            scheduleName = name?.toEmojiString()
        )
    }

    /**
     * Pads to four digits and splits into pairs, so "730" becomes "0730", which is 7:30, and "5"
     * becomes 0:05. A non-digit pair makes toInt throw NumberFormatException.
     */
    internal fun toScheduleTime(time: String): DeviceScheduleTimeEntity {
        val parts = time.padStart(4, '0').chunked(2)
        return DeviceScheduleTimeEntity(parts[0].toInt(), parts[1].toInt())
    }

    /**
     * Indices run from Sunday 0 to Saturday 6; for example, Monday and Friday on gives [1, 5].
     */
    private fun toDayIndices(days: ScheduleDaysEntity): List<Int> = with(days) {
        listOf(sunday, monday, tuesday, wednesday, thursday, friday, saturday)
            .mapIndexedNotNull { index, isOn -> index.takeIf { isOn } }
    }

    /** A missing or unreadable colour, and black, give white. */
    internal fun toLightSettings(active: Boolean?, color: String?, brightness: Int?): DiffuserLightSettings {
        val defaults = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS
        // "#FF0000" loses its "#" before parsing. A parse exception is caught by runCatching, and
        // that case, a null colour and Color.BLACK all give the default colour.
        val colorInt = color?.let { runCatching { it.removePrefix("#").toColorInt() }.getOrNull() }
            ?.takeIf { it != android.graphics.Color.BLACK } ?: defaults.color
        // A null active flag becomes false and a null brightness takes the default brightness.
        return DiffuserLightSettings(
            isActive = active ?: false,
            color = colorInt,
            brightness = brightness ?: defaults.brightness
        )
    }

    /** All of latitude, longitude and radius are needed for a location. */
    internal fun toLocation(latitude: Double?, longitude: Double?, radius: Float?): DiffuserLocation? =
        if (latitude != null && longitude != null && radius != null) {
            // The radius goes through LocationRadius.fromMeters, and details is always left null
            // here.
            DiffuserLocation(
                coordinates = Coordinates(latitude, longitude),
                radius = LocationRadius.fromMeters(radius),
                details = null
            )
        } else {
            null
        }

    /** A blank name gives the model's name. */
    internal fun toDiffuserName(
        displayName: DiffuserDisplayNameResponseEntity?,
        modelCode: Int,
        hwVersion: DiffuserVersion?,
        resourceProvider: ResourceProvider,
    ): DiffuserNameData {
        val name = displayName?.name
        // A null, empty or whitespace-only name takes the fallback branch.
        return if (!name.isNullOrBlank()) {
            DiffuserNameData(name.toEmojiString(), displayName.type)
        } else {
            // The model is looked up from both the model code and the hardware version; this
            // branch passes no name type.
            DiffuserNameData(DiffuserModel.fromModelCodeAndHwVersion(modelCode.toString(), hwVersion).modelName.toEmojiString())
        }
    }

    /**
     * fragranceCode is the first three characters of the raw code, so "ABC123" gives "ABC" and a
     * shorter code stays whole. refilled is taken from the bay id, and missing numbers become 0.
     */
    private fun HomeDiffuserBayResponseEntity.toHomeBay() = HomeDiffuserBay(
        rawFragranceCode = code,
        fragranceCode = code?.take(3),
        wearingTime = wearingTime ?: 0L,
        fragrance = fragrance?.toDataFragranceEntity(),
        refilled = id ?: 0L,
        activatedAt = activeAt ?: 0L,
        isSmartVial = isSmartVial,
        vialId = vialId,
        isFragranceLowFlag = isFragranceLow,
        infoMessage = infoMessage
    )

    /**
     * Only isFragranceLow gets a default (false); every other field is passed through as the
     * response holds it.
     */
    private fun CarDiffuserBayResponseEntity.toCarBay() = CarDiffuserBay(
        fanIntensity = fanIntensity,
        activatedAt = activeAt,
        code = code,
        wearingTime = wearingTime,
        isFragranceLow = isFragranceLow ?: false,
        fragrance = fragrance?.toDataFragranceEntity(),
        infoMessage = infoMessage
    )
}
