/*
 * Merges websocket records into cached diffuser models and turns schedule and timer records into
 * domain objects. Each diffuser update starts from the cached object and replaces only the fields
 * the record carries, so a partial record changes only what it mentions. A few fields fall back to
 * fixed defaults such as 0 or false instead of the cache. Home diffusers are rebuilt with copy and
 * car diffusers with a new constructor call. Both build their display name through toName from the
 * merged model code and hardware version.
 */
package com.daldevio.datasources.utility

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.toEmojiString
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.CarDiffuserBay
import com.daldevio.datasources.entity.diffuser.DiffuserAmbientMode
import com.daldevio.datasources.entity.diffuser.DiffuserAwayMode
import com.daldevio.datasources.entity.diffuser.DiffuserDefaultSettings
import com.daldevio.datasources.entity.diffuser.DiffuserInfo
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.DiffuserOtaInfo
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.DiffuserWifiInfo
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.entity.diffuser.OperatingEnv
import com.daldevio.datasources.entity.diffuser.OtaStatusData
import com.daldevio.datasources.entity.diffuser.WifiRssiEnum
import com.daldevio.rest.services.devicedata.DiffuserDisplayNameResponseEntity
import com.daldevio.websocket.entity.WebSocketBay
import com.daldevio.websocket.entity.WebSocketDiffuserRecord
import com.daldevio.websocket.entity.WebSocketScheduleRecord
import com.daldevio.websocket.entity.WebSocketTimerRecord
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import unnamed.toDataFragranceEntity

/**
 * Applies websocket records to cached diffusers. A field the record leaves out (null) keeps its
 * cached value.
 */
object WebSocketRecordMapper {

    /**
     * Built with homeDiffuser.copy, so properties not named below stay as cached, and most named
     * ones use the record value if present and the cached value otherwise. There are exceptions:
     * awayMode.isActive falls back to false, info always gets OperatingEnv.PRODUCTION, and the
     * oscillation in autoAlternateFragrances is always the cached one. When controller is
     * "schedule", controllerRaw holds controllingSchedule as text, so schedule 2 gives "2". The
     * OTA percent is read only together with a status; without a status the cached status data
     * stays.
     */
    fun updateHomeDiffuser(
        record: WebSocketDiffuserRecord,
        homeDiffuser: HomeDiffuser,
        resourceProvider: ResourceProvider
    ): HomeDiffuser = with(record) {
        // The merged model code and hardware version are used both by toName and by info. A record
        // that only renames the diffuser still gets the cached model and version.
        val modelCode = model ?: homeDiffuser.modelCode
        val hwVersion = hwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: homeDiffuser.info.hwVersion
        // A null result from toCapabilities keeps the cached capabilities. The merged value also
        // feeds the diffusion modes of autoAlternateFragrances below.
        val diffuserCapabilities = CarDiffuserMapper.toCapabilities(capabilities?.diffusionModes) ?: homeDiffuser.diffuserCapabilities
        homeDiffuser.copy(
            modelCode = modelCode,
            ambientMode = ambientMode?.let { DiffuserAmbientMode(it) } ?: homeDiffuser.ambientMode,
            bays = LinkedHashMap(homeDiffuser.bays).apply {
                // Starts from a copy of the cached bay map, so bays absent from the record stay. A
                // reported bay replaces its entry and keeps its place in the map's order. It
                // receives its cached bay so the fragrance can be carried over.
                bay1?.let { put(DiffuserBayType.FIRST_BAY, it.toHomeBay(homeDiffuser.bays[DiffuserBayType.FIRST_BAY])) }
                bay2?.let { put(DiffuserBayType.SECOND_BAY, it.toHomeBay(homeDiffuser.bays[DiffuserBayType.SECOND_BAY])) }
            },
            diffuserName = toName(record, homeDiffuser.diffuserName, modelCode, hwVersion, resourceProvider),
            isOnline = connected ?: homeDiffuser.isOnline,
            defaultSettings = deviceDefaults?.let { defaults ->
                val current = homeDiffuser.defaultSettings
                // The defaults block is merged field by field. A block with only bay1Intensity
                // keeps the cached bay type, bay2 intensity and light settings.
                DiffuserDefaultSettings(
                    bayType = defaults.bay?.let { DiffuserBayType.fromBayIndex(it) } ?: current.bayType,
                    bay1Intensity = defaults.bay1Intensity?.let { FragranceIntensity.fromRaw(it) } ?: current.bay1Intensity,
                    bay2Intensity = defaults.bay2Intensity?.let { FragranceIntensity.fromRaw(it) } ?: current.bay2Intensity,
                    lightSettings = defaults.nightlight?.let {
                        // A present nightlight block is converted whole; its missing subfields are
                        // not filled from the cached light settings.
                        CarDiffuserMapper.toLightSettings(it.active, it.color, it.brightness)
                    } ?: current.lightSettings
                )
            } ?: homeDiffuser.defaultSettings,
            // An unknown timezone id gives GMT.
            scheduling = deviceLocation?.timezone?.let {
                // Only the timezone changes; the cached schedules stay.
                homeDiffuser.scheduling.copy(timezone = TimeZone.getTimeZone(it))
            } ?: homeDiffuser.scheduling,
            isSetupFinished = isSetupComplete ?: homeDiffuser.isSetupFinished,
            awayMode = awayMode?.let { away ->
                DiffuserAwayMode(
                    isActive = away.enabled ?: false,
                    eventTimestamp = if (away.away == true) toEpochSeconds(away.latestAwayEvent) else 0L,
                    // A record with a location and no coordinates clears it (the location was deleted).
                    location = if (deviceLocation != null) {
                        // A deviceLocation is applied only when the same record also carries
                        // awayMode. A location sent without an awayMode block leaves the cached
                        // location untouched.
                        CarDiffuserMapper.toLocation(deviceLocation.latitude, deviceLocation.longitude, deviceLocation.radius)
                    } else homeDiffuser.awayMode.location
                )
            } ?: homeDiffuser.awayMode,
            info = DiffuserInfo(
                hwVersion,
                fwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: homeDiffuser.info.fwVersion,
                OperatingEnv.PRODUCTION
            ),
            controllerRaw = (if (controller == "schedule") "$controllingSchedule" else controller)
                ?: homeDiffuser.controllerRaw,
            wifiInfo = wifi?.let { DiffuserWifiInfo(it.ssid, WifiRssiEnum.fromRawRssi(it.rssi)) } ?: homeDiffuser.wifiInfo,
            position = position ?: homeDiffuser.position,
            otaInfo = DiffuserOtaInfo(
                otaStatusData = ota?.status?.let { OtaStatusData(it, ota?.percent) } ?: homeDiffuser.otaInfo.otaStatusData,
                otaVersion = otaVersion ?: homeDiffuser.otaInfo.otaVersion,
                diffuserVersion = deviceVersion ?: homeDiffuser.otaInfo.diffuserVersion
            ),
            lastConnectedAtSeconds = lastConnectedAt ?: homeDiffuser.lastConnectedAtSeconds,
            lastDisconnectedAtSeconds = lastDisconnectedAt ?: homeDiffuser.lastDisconnectedAtSeconds,
            roomProfile = roomProfile?.let { CarDiffuserMapper.toRoomProfile(it.name, it.type, it.size, it.height) }
                ?: homeDiffuser.roomProfile,
            diffuserCapabilities = diffuserCapabilities,
            autoAlternateFragrances = AutoAlternateFragrances(
                diffuserCapabilities?.diffusionModes,
                diffusionMode?.let { DiffuserDiffusionMode.fromValue(it) }
                    ?: homeDiffuser.autoAlternateFragrances?.diffuserCurrentDiffusionMode,
                homeDiffuser.autoAlternateFragrances?.diffuserOscillation
            )
        )
    }

    /**
     * While a car diffuser is connected over Bluetooth its own data wins; only the position in the
     * list is taken from the record.
     */
    fun updateConnectedCarDiffuser(record: WebSocketDiffuserRecord, carDiffuser: CarDiffuser): CarDiffuser =
        carDiffuser.apply { position = record.position ?: position }

    /**
     * Builds a new CarDiffuser. The id, initialized and connected flags, accelerometer settings
     * and serial id always come from the cache. Only bay1 of the record is read.
     */
    fun updateCarDiffuser(
        record: WebSocketDiffuserRecord,
        carDiffuser: CarDiffuser,
        resourceProvider: ResourceProvider
    ): CarDiffuser = with(record) {
        val modelCode = model ?: carDiffuser.modelCode
        val hwVersion = hwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: carDiffuser.info.hwVersion
        CarDiffuser(
            diffuserId = carDiffuser.diffuserId,
            modelCode = modelCode,
            diffuserName = toName(record, carDiffuser.diffuserName, modelCode, hwVersion, resourceProvider),
            bay = bay1?.toCarBay(carDiffuser.bay) ?: carDiffuser.bay,
            info = DiffuserInfo(
                hwVersion,
                fwVersion?.let { DiffuserVersion.fromRawVersion(it) } ?: carDiffuser.info.fwVersion,
                OperatingEnv.PRODUCTION
            ),
            position = position ?: carDiffuser.position,
            deviceVersion = deviceVersion ?: carDiffuser.deviceVersion,
            isInitialized = carDiffuser.isInitialized,
            needsFwUpdate = needsFwUpdate ?: carDiffuser.needsFwUpdate,
            lastConnectedAt = lastConnectedAt ?: carDiffuser.lastConnectedAt,
            lowBattery = lowBattery ?: carDiffuser.lowBattery,
            ledBrightness = ledBrightness?.toFloat() ?: carDiffuser.ledBrightness,
            isConnected = carDiffuser.isConnected,
            batteryRemaining = batteryRemaining ?: carDiffuser.batteryRemaining,
            accelerometerSettings = carDiffuser.accelerometerSettings,
            serialId = carDiffuser.serialId
        )
    }

    /** The schedule is keyed by its number, as the device list keys it. Times come as "HHMM". */
    fun toDiffuserSchedule(record: WebSocketScheduleRecord): DiffuserSchedule = with(record) {
        // The seven day flags are listed from Sunday at index 0 to Saturday at 6, and the indexes
        // of the set ones are kept, so Monday and Friday on gives [1, 5]. A missing nightlight
        // passes three nulls to toLightSettings.
        DiffuserSchedule(
            scheduleId = number.toString(),
            startTime = CarDiffuserMapper.toScheduleTime(start),
            endTime = CarDiffuserMapper.toScheduleTime(end),
            days = with(days) { listOf(sunday, monday, tuesday, wednesday, thursday, friday, saturday) }
                .mapIndexedNotNull { index, isOn -> index.takeIf { isOn } },
            fragranceIntensity = FragranceIntensity.fromRaw(intensity),
            lightSettings = CarDiffuserMapper.toLightSettings(nightlight?.active, nightlight?.color, nightlight?.brightness),
            bayType = DiffuserBayType.fromBayIndex(bay),
            disabledUntil = disableUntil ?: 0L,
            scheduleName = name?.toEmojiString()
        )
    }

    /** The schedule a remove record names, as it was last sent. */
    fun toRemovedSchedule(record: WebSocketScheduleRecord): DiffuserSchedule = toDiffuserSchedule(record)

    /** Inserts or replaces the record's schedule; every other field is kept. */
    fun updateSchedules(record: WebSocketScheduleRecord, homeDiffuser: HomeDiffuser): HomeDiffuser {
        val schedule = toDiffuserSchedule(record)
        // toMutableMap gives a new map. put on an existing key replaces that schedule, so a record
        // for schedule 3 overwrites key "3".
        val schedules = homeDiffuser.scheduling.schedules.toMutableMap().apply { put(schedule.scheduleId.orEmpty(), schedule) }
        // Only the schedules map changes; the timezone and other scheduling fields stay.
        return homeDiffuser.copy(scheduling = homeDiffuser.scheduling.copy(schedules = schedules))
    }

    /** A record without a timer clears it; a missing end time is stored as 0. */
    fun updateTimer(timerRecord: WebSocketTimerRecord?, homeDiffuser: HomeDiffuser): HomeDiffuser =
        homeDiffuser.copy(
            timer = timerRecord?.let {
                // Nothing is merged with the cached timer; each record builds the whole timer.
                DiffuserTimer(
                    startTime = it.start,
                    endTime = it.end ?: 0L,
                    bayType = DiffuserBayType.fromBayIndex(it.bay),
                    fragranceIntensity = FragranceIntensity.fromRaw(it.intensity)
                )
            }
        )

    /**
     * A record without a name keeps the current name. A model code that is not a whole number is
     * passed as 1, so "12" gives 12 and "X1" gives 1.
     */
    private fun toName(
        record: WebSocketDiffuserRecord,
        current: DiffuserNameData,
        modelCode: String,
        hwVersion: DiffuserVersion?,
        resourceProvider: ResourceProvider
    ): DiffuserNameData = record.diffuserName?.let {
        CarDiffuserMapper.toDiffuserName(
            DiffuserDisplayNameResponseEntity(it.name, it.type),
            modelCode.toIntOrNull() ?: 1,
            hwVersion,
            resourceProvider
        )
    } ?: current

    /** "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC; an unreadable time gives 1, away with no known start. */
    private fun toEpochSeconds(time: String?): Long = try {
        // A null time makes parse throw and ends in the catch like a malformed one. The pattern's
        // 'Z' is a literal, so the text is read as a local time and then pinned to UTC.
        LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
            .toInstant(ZoneOffset.UTC).epochSecond
    } catch (e: Exception) {
        // Returning 1 keeps an away event of unknown time distinct from the 0 stored when the
        // record is not away.
        1L
    }

    /** The cached fragrance stays only while the bay reports the same code. */
    private fun WebSocketBay.toHomeBay(current: HomeDiffuserBay?): HomeDiffuserBay = HomeDiffuserBay(
        rawFragranceCode = code,
        fragranceCode = code?.take(3),
        wearingTime = wearingTime ?: 0L,
        fragrance = fragrance?.toDataFragranceEntity()
            ?: current?.fragrance?.takeIf { code == current.rawFragranceCode },
        refilled = id ?: current?.refilled ?: 0L,
        activatedAt = activeAt ?: 0L,
        isSmartVial = isSmartVial ?: false,
        vialId = vialId,
        isFragranceLowFlag = isFragranceLow,
        infoMessage = message
    )

    /**
     * Uses the same fragrance rule as toHomeBay, compared against the cached bay's code. The other
     * fields are taken from the record as they come, and only isFragranceLow defaults to false.
     */
    private fun WebSocketBay.toCarBay(current: CarDiffuserBay?): CarDiffuserBay = CarDiffuserBay(
        fanIntensity = fanIntensity,
        activatedAt = activeAt,
        code = code,
        wearingTime = wearingTime,
        isFragranceLow = isFragranceLow ?: false,
        fragrance = fragrance?.toDataFragranceEntity() ?: current?.fragrance?.takeIf { code == current.code },
        infoMessage = message
    )
}
