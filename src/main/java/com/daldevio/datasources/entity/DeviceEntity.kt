/*
 * Models one device's settings, schedules and connection state, and works out which control mode
 * and fragrance bay apply from the raw controller string. Some derived values are computed once at
 * construction and keep that result, while getters and lookup functions re-evaluate on every call
 * using the device timezone and the clock. writeToParcel and ParcelCreator must read and write
 * fields in the same order, because values are read back by position. Equality and hashing use
 * deviceId alone.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType
import com.daldevio.base.entities.DeviceBayType.NONE
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.getCurrentTime
import com.daldevio.base.utility.EmojiString
import unnamed.AwayMode
import unnamed.ControlMode
import unnamed.DefaultMode
import com.daldevio.datasources.entity.diffuser.DiffuserStatus as DeviceStatus
import com.daldevio.datasources.entity.diffuser.OperatingEnv
import com.daldevio.datasources.entity.diffuser.WifiRssiEnum as SignalStrength
import unnamed.IdleMode
import unnamed.ScheduleMode
import unnamed.TimerMode
import java.util.TimeZone

class DeviceEntity (
    val deviceId: String,
    val modelCode: String = "1",
    var isAmbientModeEnabled: Boolean = false,
    val bays: MutableMap<DeviceBayType, DeviceBayEntity> = mutableMapOf(),
    var roomTypeRaw: String = UNSET_ROOM_TYPE_RAW,
    var roomName: EmojiString = defaultRoomName,
    val isOnline: Boolean = false,
    var locationEntity: DeviceLocationEntity? = null,
    val defaultSettings: DeviceDefaultSettings = DeviceDefaultSettings.defaults,
    val allSchedules: Map<String, DeviceScheduleEntity?> = mapOf(),
    val timer: DeviceTimer? = null,
    var isSetupFinished: Boolean = false,
    var timezone: TimeZone = TimeZone.getTimeZone("America/Denver"),
    var awayModeSettings: DeviceAwayModeSettings = DeviceAwayModeSettings(false, 0L),
    var hardwareVersion: DiffuserVersion? = null,
    var firmwareVersion: DiffuserVersion? = null,
    var serialNumber: String? = null,
    var modelNumber: String? = null,
    var operatingEnvironmentByte: Byte = OperatingEnv.UNKNOWN.ordinal.toByte(),
    val status: DeviceStatus = DeviceStatus.NORMAL,
    val controllerRaw: String = "default",
    val idleUntil: Long = 0,
    var ssid: String? = null,
    var rssi: SignalStrength? = null,
    var position: Int = 0,
    var isInitialized: Boolean = true,
    var ota: OtaEntity? = null,
    var otaVersion: Int? = null,
    var deviceVersion: String? = null
) : Parcelable {
    /**
     * UNSET_ROOM_TYPE_RAW is the default for roomTypeRaw, and defaultRoomName is the default for
     * roomName.
     */
    companion object {
        val UNSET_ROOM_TYPE_RAW = "custom"

        @JvmStatic
        val defaultRoomName = EmojiString("[Room name]")

        @JvmField val CREATOR: Parcelable.Creator<DeviceEntity> = ParcelCreator()
    }

    /**
     * Keeps the text before the first underscore; for example "abc_2" becomes "abc", and an id
     * with no underscore is kept whole.
     */
    val baseId = deviceId.substringBefore('_')

    /**
     * Drops schedules stored as null, so the cast cannot fail. Property initializers run in
     * declaration order, so this must stay above controlMode and the bay-type properties that read
     * it.
     */
    val activeSchedules = allSchedules.filter { it.value != null }.mapValues { it.value as DeviceScheduleEntity }

    /**
     * A getter rather than a stored value, so it follows later changes to the mutable
     * hardwareVersion.
     */
    val deviceType
        get() = DeviceTypeEnum.fromModelCodeAndHwVersion(modelCode, hardwareVersion)

    /**
     * The reserved words are checked before schedule ids, so a schedule keyed "away" or "timer" is
     * never selected. An unknown id, or an id whose schedule is null (for example "s1" with
     * allSchedules {"s1": null}), falls through to DefaultMode(NONE).
     */
    val controlMode: ControlMode = when {
        controllerRaw == "default" -> DefaultMode(defaultSettings.bayType)
        controllerRaw == "away" -> AwayMode
        controllerRaw == "timer" -> TimerMode(timer?.bayType ?: NONE)
        controllerRaw == "idle" -> IdleMode(idleUntil)
        activeSchedules.containsKey(controllerRaw) -> ScheduleMode((controllerRaw), activeSchedules[controllerRaw]?.bayType ?: NONE)
        else -> DefaultMode(NONE)
    }

    /**
     * The bay named by the mode itself. Unlike currentBayType, it never falls back to another
     * schedule.
     */
    val primaryBayType = when (val controller = controlMode) {
        is TimerMode -> timer?.bayType ?: NONE
        is DefaultMode -> defaultSettings.bayType
        is ScheduleMode -> activeSchedules[controller.scheduleId]?.bayType ?: NONE
        is IdleMode -> NONE
        is AwayMode -> NONE
    }

    /**
     * Evaluated once at construction, so its schedule-based branches reflect the clock at that
     * moment, not when the value is later read.
     */
    val currentBayType = when (controlMode) {
        is DefaultMode -> {
            // If the default bay is NONE and a schedule still to start today uses SECOND_BAY, the
            // result is SECOND_BAY.
            defaultSettings.bayType.takeIf { it != NONE } ?: findNextSchedule()?.bayType ?: NONE
        }
        is IdleMode -> NONE
        is AwayMode -> findActiveSchedule()?.second?.bayType ?: defaultSettings.bayType
        is TimerMode -> timer?.bayType ?: NONE
        is ScheduleMode -> activeSchedules[controlMode.scheduleId]?.bayType ?: NONE
    }

    /**
     * Away and Idle are replaced by the schedule running now, or else by the default bay. Other
     * modes pass through unchanged. It is recomputed on each access.
     */
    val effectiveControl: ControlMode
        get() {
            var currentMode = controlMode
            if (currentMode is AwayMode || currentMode is IdleMode) {
                val activeSchedule = findActiveSchedule()

                // Wraps the running schedule's id and bay so callers see it as a normal schedule
                // mode.
                currentMode = activeSchedule?.let {
                    ScheduleMode(it.first, it.second.bayType)
                } ?: DefaultMode(defaultSettings.bayType)
            }

            return currentMode
        }

    /**
     * Timer mode shares the default light settings. Idle and Away have none.
     */
    val lightSettings: DeviceLightSettings?
        get() = when (controlMode) {
            is TimerMode,
            is DefaultMode -> defaultSettings.lightSettings
            is IdleMode,
            is AwayMode -> null
            is ScheduleMode -> activeSchedules[controlMode.scheduleId]?.lightSettings
        }

    /**
     * False only in default mode with no default bay chosen.
     */
    val bayControllable = controlMode !is DefaultMode || defaultSettings.bayType != NONE

    /**
     * False when ota is null or reports no update.
     */
    val otaUpdateAvailable = ota?.updateAvailable == true

    /**
     * In schedule mode this returns the selected schedule whether or not it is running now. In any
     * other mode it returns the first schedule running now, in the iteration order of
     * allSchedules, or null if none is running.
     */
    fun findActiveSchedule(): Pair<String, DeviceScheduleEntity>? {
        when (val cm = controlMode) {
            is ScheduleMode -> {
                return activeSchedules[cm.scheduleId]?.let {
                    cm.scheduleId to it
                }
            }
            else -> {
                // First schedule that is active right now
                for ((id, schedule) in activeSchedules) {
                    if (schedule.isActiveNow(timezone))
                        return id to schedule
                }
            }
        }

        return null
    }

    /**
     * Uses the intensity of the mode's timer or schedule only when it targets the requested bay.
     * Otherwise FIRST_BAY gets bay1Intensity and every other bay, NONE included, gets
     * bay2Intensity. For example, with a timer on FIRST_BAY at intensity 7, asking for SECOND_BAY
     * returns defaultSettings.bay2Intensity.
     */
    fun getBayBrightness(bayType: DeviceBayType): Int {
        return when (controlMode) {
            is TimerMode -> {
                val currentTimer = timer

                if (currentTimer != null && currentTimer.bayType == bayType)
                    currentTimer.fragranceIntensity
                else if (bayType == DeviceBayType.FIRST_BAY)
                    defaultSettings.bay1Intensity
                else
                    defaultSettings.bay2Intensity
            }
            is ScheduleMode -> {
                val schedule = activeSchedules[controlMode.scheduleId]

                if (schedule != null && schedule.bayType == bayType)
                    schedule.fragranceIntensity
                else if (bayType == DeviceBayType.FIRST_BAY)
                    defaultSettings.bay1Intensity
                else
                    defaultSettings.bay2Intensity
            }
            is IdleMode,
            is AwayMode -> {
                // Idle and Away take their intensity from whichever schedule is running now, if
                // any.
                val schedule = findActiveSchedule()?.second

                if (schedule != null && schedule.bayType == bayType)
                    schedule.fragranceIntensity
                else if (bayType == DeviceBayType.FIRST_BAY)
                    defaultSettings.bay1Intensity
                else
                    defaultSettings.bay2Intensity
            }
            is DefaultMode -> {
                if (bayType == DeviceBayType.FIRST_BAY)
                    defaultSettings.bay1Intensity
                else
                    defaultSettings.bay2Intensity
            }
        }
    }

    /**
     * Returns today's earliest schedule that has not started yet and is not disabled, ordered by
     * start hour and then minute, or null if there is none.
     */
    fun findNextSchedule(): DeviceScheduleEntity? {
        val now = timezone.getCurrentTime()

        return activeSchedules.values.filter {
            // ISO day numbers run from Monday=1 to Sunday=7. Taking them modulo 7 makes Sunday 0,
            // so schedule days use 0 for Sunday through 6 for Saturday.
            val dow = (now.dayOfWeek.value) % 7
            // Only the first component of the active range, the start, is used here.
            val (scheduleStart) = it.getActiveRange(timezone)
            val nowSecs = System.currentTimeMillis() / 1000

            // Must be today, must not have started yet and must not be disabled
            it.days.contains(dow) && now.isBefore(scheduleStart) &&
                    0L <= it.disabledUntil && it.disabledUntil <= nowSecs
        }.sortedWith(compareBy({ it.startTime.hours }, { it.startTime.minutes })).firstOrNull()
    }

    /**
     * Two entities with the same deviceId are equal even when every other field differs. hashCode
     * follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as DeviceEntity

        if (deviceId != other.deviceId) return false

        return true
    }

    override fun hashCode(): Int {
        return deviceId.hashCode()
    }

    /**
     * Calls the deviceType getter. isInitialized and the derived mode values are not included.
     */
    override fun toString(): String {
        return "DeviceEntity(deviceId='$deviceId', modelCode='$modelCode', " +
                "isAmbientModeEnabled=$isAmbientModeEnabled, bays=$bays, " +
                "roomTypeRaw='$roomTypeRaw', roomName='$roomName', isOnline=$isOnline, " +
                "locationEntity=$locationEntity, defaultSettings=$defaultSettings, " +
                "allSchedules=$allSchedules, timer=$timer, " +
                "isSetupFinished=$isSetupFinished, timezone=$timezone, " +
                "awayModeSettings=$awayModeSettings, hardwareVersion=$hardwareVersion, " +
                "firmwareVersion=$firmwareVersion, serialNumber=$serialNumber, " +
                "modelNumber=$modelNumber, operatingEnvironmentByte=$operatingEnvironmentByte, " +
                "status=$status, controllerRaw='$controllerRaw', idleUntil=$idleUntil, " +
                "ssid=$ssid, rssi=$rssi, position=$position, " +
                "deviceType=$deviceType, ota=$ota, otaVersion=$otaVersion, deviceVersion=$deviceVersion)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the wire format that createFromParcel reads back. Booleans are
     * written as 1 or 0, and nullable objects are written as a 1 or 0 presence flag before their
     * payload.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(deviceId)
            writeString(modelCode)
            writeInt(if (isAmbientModeEnabled) 1 else 0)

            // Maps are written as a count followed by key and value pairs.
            writeInt(bays.size)
            for ((key, value) in bays) {
                writeParcelable(key, flags)
                value.writeToParcel(out, flags)
            }

            writeString(roomTypeRaw)
            writeParcelable(roomName, flags)
            writeInt(if (isOnline) 1 else 0)

            // Inside apply, writeToParcel resolves to the location entity's own method, while
            // writeInt resolves to the parcel. Because apply returns its non-null receiver,
            // writeInt(0) is written only when the location is null.
            locationEntity?.apply {
                writeInt(1)
                writeToParcel(out, flags)
            } ?: writeInt(0)
            defaultSettings.writeToParcel(out, flags)

            writeInt(allSchedules.size)
            for ((key, value) in allSchedules) {
                writeString(key)
                // Null schedules keep their key with a 0 flag, so they survive the round trip as
                // inactive entries.
                if (value == null)
                    writeInt(0)
                else {
                    writeInt(1)
                    value.writeToParcel(out, flags)
                }
            }

            timer?.apply {
                writeInt(1)
                writeToParcel(out, flags)
            } ?: writeInt(0)

            writeInt(if (isSetupFinished) 1 else 0)

            // TimeZone has no parcel form, so it goes through Java serialization.
            writeSerializable(timezone)
            awayModeSettings.writeToParcel(out, flags)

            // writeParcelable encodes null on its own, so no presence flag is needed, and
            // readParcelable returns null to match.
            writeParcelable(hardwareVersion, flags)
            writeParcelable(firmwareVersion, flags)

            writeString(serialNumber)
            writeString(modelNumber)

            writeByte(operatingEnvironmentByte)

            // Stored by enum name, and read back with valueOf, which throws if the name is not a
            // constant.
            writeString(status.name)
            writeString(controllerRaw)
            writeLong(idleUntil)
            writeString(ssid)
            rssi?.apply {
                writeInt(1)
                writeString(name)
            } ?: writeInt(0)
            writeInt(position)
            writeInt(if (isInitialized) 1 else 0)
            ota?.apply {
                writeInt(1)
                writeToParcel(out, flags)
            } ?: writeInt(0)
            // Inside apply, this is the Int value itself.
            otaVersion?.apply {
                writeInt(1)
                writeInt(this)
            } ?: writeInt(0)
            writeString(deviceVersion)
        }
    }

    /**
     * Reads values inline as constructor arguments. Kotlin evaluates arguments left to right,
     * which matches the write order field for field.
     */
    class ParcelCreator : Parcelable.Creator<DeviceEntity> {
        override fun createFromParcel(parcel: Parcel): DeviceEntity {
            return parcel.run {
                DeviceEntity(
                    readString()!!,
                    readString()!!,
                    readInt() != 0,
                    readInt().let { size ->
                        mutableMapOf<DeviceBayType, DeviceBayEntity>().also {
                            for (i in 0 until size)
                                // In the indexed assignment the key expression is evaluated before
                                // the value, matching the key-then-value write order.
                                it[readParcelable<DeviceBayType>(DeviceEntity::class.java.classLoader)!!] = DeviceBayEntity.CREATOR.createFromParcel(parcel)
                        }
                    },
                    readString()!!,
                    readParcelable<EmojiString>(DeviceEntity::class.java.classLoader)!!,
                    readInt() != 0,
                    if (readInt() == 0) null else DeviceLocationEntity.CREATOR.createFromParcel(parcel),
                    DeviceDefaultSettings.CREATOR.createFromParcel(parcel),
                    readInt().let { size ->
                        mutableMapOf<String, DeviceScheduleEntity?>().also {
                            for (i in 0 until size)
                                // A 0 flag restores the entry with a null value, so the key stays
                                // in allSchedules but not in activeSchedules.
                                it[readString()!!] = if (readInt() == 0) null else DeviceScheduleEntity.CREATOR.createFromParcel(parcel)
                        }
                    },
                    if (readInt() == 0) null else DeviceTimer.CREATOR.createFromParcel(parcel),
                    readInt() != 0,
                    readSerializable() as TimeZone,
                    DeviceAwayModeSettings.CREATOR.createFromParcel(parcel),
                    readParcelable(DeviceEntity::class.java.classLoader),
                    readParcelable(DeviceEntity::class.java.classLoader),
                    readString(),
                    readString(),
                    readByte(),
                    DeviceStatus.valueOf(readString()!!),
                    readString()!!,
                    readLong(),
                    readString(),
                    if (readInt() == 0) null else SignalStrength.valueOf(readString()!!),
                    readInt(),
                    readInt() != 0,
                    if (readInt() == 0) null else OtaEntity.CREATOR.createFromParcel(parcel),
                    if (readInt() == 0) null else readInt(),
                    readString()
                )
            }
        }

        /**
         * Part of the Parcelable.Creator contract, which needs an array of the given size filled
         * with nulls.
         */
        override fun newArray(size: Int): Array<DeviceEntity?> {
            return arrayOfNulls(size)
        }
    }
}
