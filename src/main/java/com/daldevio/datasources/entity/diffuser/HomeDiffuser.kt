/*
 * Holds the full state of one home diffuser and, at construction, turns the raw controller string
 * into a controller object that drives the derived values: active and pending bay, per-bay
 * intensity, light settings and status. The derived values are all computed once from the
 * constructor values, so any change of state means building a new instance, for example via copy.
 * Parceling is written by hand, so createFromParcel must read each field in exactly the order
 * writeToParcel writes it. The extension functions at the end turn the currently running schedule
 * into an analytics event.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.analytics.ScheduleState
import com.daldevio.base.analytics.ScheduleStateChanged
import com.daldevio.base.analytics.SchedulesVariant
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.RoomProfileDataModel
import kotlinx.parcelize.parcelableCreator
import unnamed.enumNamesOf

/**
 * Equality and hashing are overridden below to use only diffuserId, so two instances of the same
 * device with different state compare equal, even though the class is a data class. That matters
 * for sets, map keys and any equality-based diffing. The var properties can change without
 * affecting hashCode.
 */
data class HomeDiffuser(
    override val diffuserId: String,
    override val modelCode: String = DiffuserModel.PURA_3.modelCode.toString(),
    val ambientMode: DiffuserAmbientMode? = null,
    val bays: Map<DiffuserBayType, HomeDiffuserBay> = LinkedHashMap(),
    override val diffuserName: DiffuserNameData = DiffuserNameData.UNSET_DIFFUSER_NAME,
    val isOnline: Boolean = false,
    val defaultSettings: DiffuserDefaultSettings = DiffuserDefaultSettings.DEFAULT_SETTINGS,
    val scheduling: DiffuserScheduling = DiffuserScheduling(),
    val timer: DiffuserTimer? = null,
    @get:JvmName("isSetupFinished")
    var isSetupFinished: Boolean = false,
    var awayMode: DiffuserAwayMode = DiffuserAwayMode(false, 0),
    override val info: DiffuserInfo = DiffuserInfo(
        DiffuserVersion.UNSET_VERSION,
        DiffuserVersion.UNSET_VERSION,
        OperatingEnv.UNKNOWN
    ),
    val controllerRaw: String = "default",
    val idleUntil: Long = 0,
    val wifiInfo: DiffuserWifiInfo? = null,
    override var position: Int = 0,
    override var isInitialized: Boolean = true,
    val otaInfo: DiffuserOtaInfo = DiffuserOtaInfo(),
    val lastConnectedAtSeconds: Long? = null,
    val lastDisconnectedAtSeconds: Long? = null,
    val roomProfile: RoomProfileDataModel? = null,
    val diffuserCapabilities: DiffuserCapabilities? = null,
    val autoAlternateFragrances: AutoAlternateFragrances? = null
) : Diffuser(), Parcelable {

    /**
     * substringBefore returns the whole id when there is no underscore, so "AB_2" gives "AB" and
     * "AB" gives "AB".
     */
    val deviceMacAddress: String = diffuserId.substringBefore('_')

    /**
     * The four literal keys are tested before schedule ids, so a schedule whose id equals
     * "default", "away", "timer" or "idle" never becomes a ScheduleController. A raw value that
     * matches nothing gives a DefaultController with bay NONE, not the default settings' bay. This
     * property must stay declared before the properties and methods that read activeController
     * during initialization.
     */
    val activeController: DiffuserController =
        when {
            controllerRaw == "default" -> DefaultController(defaultSettings.bayType)
            controllerRaw == "away" -> AwayModeController
            controllerRaw == "timer" -> TimerController(timer?.bayType ?: DiffuserBayType.NONE)
            controllerRaw == "idle" -> IdleController(idleUntil)
            scheduling.hasSchedule(controllerRaw) -> ScheduleController(
                controllerRaw,
                scheduling.getSchedule(controllerRaw)?.bayType ?: DiffuserBayType.NONE
            )

            else -> DefaultController(DiffuserBayType.NONE)
        }

    /**
     * The DefaultController branch reads defaultSettings.bayType rather than the controller's own
     * bay. So an unrecognised controllerRaw still reports the default bay here.
     */
    val activeBayType: DiffuserBayType =
        when (activeController) {
            is DefaultController -> defaultSettings.bayType
            is TimerController -> timer?.bayType ?: DiffuserBayType.NONE
            is IdleController -> DiffuserBayType.NONE
            is AwayModeController -> DiffuserBayType.NONE
            is ScheduleController -> scheduling.getSchedule(activeController.scheduleId)?.bayType ?: DiffuserBayType.NONE
        }

    /**
     * This reads getNextSchedule and getRunningSchedule while the object is still initializing,
     * which works only because scheduling and activeController are already assigned by then.
     */
    val pendingBayType: DiffuserBayType =
        when (activeController) {
            is DefaultController -> {
                // Example: a default controller with bay NONE and a next schedule on the second
                // bay gives the second bay as pending. If there is no next schedule either, the
                // result is NONE.
                if (defaultSettings.bayType != DiffuserBayType.NONE) defaultSettings.bayType
                else getNextSchedule()?.bayType ?: DiffuserBayType.NONE
            }

            is TimerController -> timer?.bayType ?: DiffuserBayType.NONE
            is IdleController -> DiffuserBayType.NONE
            is AwayModeController -> getRunningSchedule()?.second?.bayType ?: defaultSettings.bayType
            is ScheduleController -> scheduling.getSchedule(activeController.scheduleId)?.bayType ?: DiffuserBayType.NONE
        }

    /**
     * Every non-default controller counts as active, including idle and away. So controllerRaw
     * "idle" gives true, while "default" with bay NONE gives false.
     */
    val isActive: Boolean =
        activeController !is DefaultController || defaultSettings.bayType != DiffuserBayType.NONE

    /**
     * A missing otaStatusData counts as no update in progress.
     */
    val isOtaInProgress: Boolean = otaInfo.otaStatusData?.isOtaInProgress ?: false

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class is compared, so only another HomeDiffuser can match.
        if (HomeDiffuser::class.java != other?.javaClass) return false

        other as HomeDiffuser

        return diffuserId == other.diffuserId
    }

    /**
     * Timer mode reuses the default light settings. A schedule id that no longer resolves yields
     * null, the same result as away and idle.
     */
    fun getActiveLightSettings() = when (val controller = activeController) {
        is DefaultController,
        is TimerController -> defaultSettings.lightSettings

        is ScheduleController -> scheduling.getSchedule(controller.scheduleId)?.lightSettings
        is AwayModeController,
        is IdleController -> null
    }

    /**
     * Each branch uses the controlling entry's intensity only when its bay matches the requested
     * one, and otherwise falls back to the default settings. Any bay other than FIRST_BAY,
     * including NONE, reads bay2Intensity. Example: a schedule running on FIRST_BAY, asked about
     * SECOND_BAY, returns defaultSettings.bay2Intensity.
     */
    fun getBayIntensity(bayType: DiffuserBayType) = when (val controller = activeController) {
        is TimerController -> {
            val timerBay = timer

            when {
                timerBay == null -> {
                    when (bayType) {
                        DiffuserBayType.FIRST_BAY -> defaultSettings.bay1Intensity
                        else -> defaultSettings.bay2Intensity
                    }
                }

                timerBay.bayType == bayType -> {
                    timerBay.fragranceIntensity
                }

                else -> {
                    when (bayType) {
                        DiffuserBayType.FIRST_BAY -> defaultSettings.bay1Intensity
                        else -> defaultSettings.bay2Intensity
                    }
                }
            }
        }

        is ScheduleController -> {
            val scheduleBay = scheduling.getSchedule(controller.scheduleId)

            when {
                scheduleBay == null -> {
                    when (bayType) {
                        DiffuserBayType.FIRST_BAY -> defaultSettings.bay1Intensity
                        else -> defaultSettings.bay2Intensity
                    }
                }

                scheduleBay.bayType == bayType -> {
                    scheduleBay.fragranceIntensity
                }

                else -> {
                    when (bayType) {
                        DiffuserBayType.FIRST_BAY -> defaultSettings.bay1Intensity
                        else -> defaultSettings.bay2Intensity
                    }
                }
            }
        }

        is IdleController,
        is AwayModeController -> {
            // Idle and away have no bay of their own, so the schedule that scheduling reports as
            // running for this controller decides.
            val scheduleBay = getRunningSchedule()?.second
            when {
                scheduleBay == null -> {
                    when (bayType) {
                        DiffuserBayType.FIRST_BAY -> defaultSettings.bay1Intensity
                        else -> defaultSettings.bay2Intensity
                    }
                }

                scheduleBay.bayType == bayType -> {
                    scheduleBay.fragranceIntensity
                }

                else -> {
                    when (bayType) {
                        DiffuserBayType.FIRST_BAY -> defaultSettings.bay1Intensity
                        else -> defaultSettings.bay2Intensity
                    }
                }
            }
        }

        is DefaultController -> {
            when (bayType) {
                DiffuserBayType.FIRST_BAY -> defaultSettings.bay1Intensity
                else -> defaultSettings.bay2Intensity
            }
        }
    }

    /**
     * Bays with a null or UNSET fragrance are left out even when the low flag is set. The result
     * is a new filtered map, not a view of bays.
     */
    fun getLowFragranceBays(): Map<DiffuserBayType, HomeDiffuserBay> {
        return bays.filter { it.value.fragrance != null && it.value.fragrance != DataFragranceEntity.UNSET_FRAGRANCE && it.value.isFragranceLow }
    }

    /**
     * The next schedule is looked up across all bays, whatever controller is active.
     */
    fun getNextSchedule(): DiffuserSchedule? {
        return scheduling.getAllBaysNextSchedule()
    }

    fun getOutFragranceBays(): Map<DiffuserBayType, HomeDiffuserBay> {
        return bays.filter { it.value.fragrance != null && it.value.fragrance != DataFragranceEntity.UNSET_FRAGRANCE && it.value.isFragranceOut }
    }

    /**
     * Away and idle report what would run once they end: the running schedule if there is one,
     * else the default bay. Every other controller is its own pending controller.
     */
    fun getPendingController(): DiffuserController {
        return when (activeController) {
            is AwayModeController,
            is IdleController -> {
                getRunningSchedule()?.let {
                    ScheduleController(
                        it.first,
                        it.second.bayType
                    )
                } ?: DefaultController(defaultSettings.bayType)
            }

            else -> activeController
        }
    }

    /**
     * The first element of the pair is the schedule id and the second the schedule;
     * getPendingController builds a ScheduleController from both.
     */
    fun getRunningSchedule(): Pair<String, DiffuserSchedule>? {
        return scheduling.getRunningSchedule(activeController)
    }

    fun getStatus(): DiffuserStatus {
        return when {
            // A running update takes precedence, so a device mid-update before setup completes
            // reports UPDATING, not ONBOARDING.
            otaInfo.otaStatusData?.isOtaInProgress == true -> DiffuserStatus.UPDATING
            !isSetupFinished -> DiffuserStatus.ONBOARDING
            else -> DiffuserStatus.NORMAL
        }
    }

    fun hasLowFragranceBays(): Boolean {
        return getLowFragranceBays().isNotEmpty()
    }

    fun hasOutFragranceBays(): Boolean {
        return getOutFragranceBays().isNotEmpty()
    }

    override fun hashCode(): Int {
        return diffuserId.hashCode()
    }

    /**
     * A device that is not initialized never counts as having incomplete setup, whatever
     * isSetupFinished holds.
     */
    fun isSetupIncomplete() = isInitialized && !isSetupFinished

    override fun toString(): String {
        // diffuserId is printed under the label deviceId, and the status is computed at print
        // time. The timestamps after the connect time, the room profile, the capabilities and the
        // auto-alternate data are not included.
        return "HomeDiffuser(" +
                "deviceId='$diffuserId', " +
                "modelCode='$modelCode', " +
                "ambientMode=$ambientMode, " +
                "bays=$bays, " +
                "diffuserName='$diffuserName', " +
                "isOnline=$isOnline, " +
                "defaultSettings=$defaultSettings, " +
                "scheduling=$scheduling, " +
                "timer=$timer, " +
                "isSetupFinished=$isSetupFinished, " +
                "awayMode=$awayMode, " +
                "info=$info, " +
                "status=${getStatus()}, " +
                "controllerRaw='$controllerRaw', " +
                "idleUntil=$idleUntil, " +
                "wifiInfo=$wifiInfo, " +
                "position=$position, " +
                "deviceType=${diffuserModel}, " +
                "otaInfo=$otaInfo, " +
                "lastConnectedAt=$lastConnectedAtSeconds)"
    }

    /**
     * Nullable fields are written as an int flag, 0 for null and 1 for present, followed by the
     * value only when present. Booleans are written as ints. Any new field must be added at the
     * same position here and in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(diffuserId)
        dest.writeString(modelCode)
        if (ambientMode == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            ambientMode.writeToParcel(dest, flags)
        }
        // The count goes first so the reader knows how many key and value pairs follow.
        dest.writeInt(bays.size)
        for ((key, value) in bays) {
            dest.writeParcelable(key, flags)
            value.writeToParcel(dest, flags)
        }
        diffuserName.writeToParcel(dest, flags)
        dest.writeInt(if (isOnline) 1 else 0)
        defaultSettings.writeToParcel(dest, flags)
        scheduling.writeToParcel(dest, flags)
        if (timer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            timer.writeToParcel(dest, flags)
        }
        dest.writeInt(if (isSetupFinished) 1 else 0)
        awayMode.writeToParcel(dest, flags)
        info.writeToParcel(dest, flags)
        dest.writeString(controllerRaw)
        dest.writeLong(idleUntil)
        if (wifiInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            wifiInfo.writeToParcel(dest, flags)
        }
        dest.writeInt(position)
        dest.writeInt(if (isInitialized) 1 else 0)
        otaInfo.writeToParcel(dest, flags)
        if (lastConnectedAtSeconds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(lastConnectedAtSeconds)
        }
        if (lastDisconnectedAtSeconds == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(lastDisconnectedAtSeconds)
        }
        if (roomProfile == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            roomProfile.writeToParcel(dest, flags)
        }
        if (diffuserCapabilities == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            diffuserCapabilities.writeToParcel(dest, flags)
        }
        if (autoAlternateFragrances == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            autoAlternateFragrances.writeToParcel(dest, flags)
        }
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable lookup
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<HomeDiffuser> {
        override fun createFromParcel(parcel: Parcel): HomeDiffuser {
            // A null string in the parcel throws here rather than building an instance with a null
            // id.
            val diffuserId = parcel.readString()!!
            val modelCode = parcel.readString()!!
            val ambientMode =
                if (parcel.readInt() == 0) null else DiffuserAmbientMode.CREATOR.createFromParcel(
                    parcel
                )
            val bayCount = parcel.readInt()
            // Keys are stored as read, including null ones
            val bays = LinkedHashMap<DiffuserBayType?, HomeDiffuserBay>(bayCount)
            repeat(bayCount) {
                // Each pair is read key first, then value, mirroring the write loop. A repeated
                // key overwrites the earlier value, which would leave fewer entries than bayCount.
                bays[parcel.readParcelable<DiffuserBayType>(HomeDiffuser::class.java.classLoader)] = HomeDiffuserBay.CREATOR.createFromParcel(parcel)
            }
            val diffuserName = DiffuserNameData.CREATOR.createFromParcel(parcel)
            val isOnline = parcel.readInt() != 0
            val defaultSettings = DiffuserDefaultSettings.CREATOR.createFromParcel(parcel)
            // The scheduling and timer creators are obtained through the parcelize lookup instead
            // of a CREATOR reference. They must still consume exactly the bytes their
            // writeToParcel produced.
            val scheduling = parcelableCreator<DiffuserScheduling>().createFromParcel(parcel)
            val timer =
                if (parcel.readInt() == 0) null else parcelableCreator<DiffuserTimer>().createFromParcel(parcel)
            val isSetupFinished = parcel.readInt() != 0
            val awayMode = DiffuserAwayMode.CREATOR.createFromParcel(parcel)
            val info = DiffuserInfo.CREATOR.createFromParcel(parcel)
            val controllerRaw = parcel.readString()!!
            val idleUntil = parcel.readLong()
            val wifiInfo =
                if (parcel.readInt() == 0) null else DiffuserWifiInfo.CREATOR.createFromParcel(
                    parcel
                )
            val position = parcel.readInt()
            val isInitialized = parcel.readInt() != 0
            val otaInfo = DiffuserOtaInfo.CREATOR.createFromParcel(parcel)
            // The presence flag is consumed even when it is 0, so the next field starts at the
            // right position.
            val lastConnectedAtSeconds = if (parcel.readInt() == 0) null else parcel.readLong()
            val lastDisconnectedAtSeconds = if (parcel.readInt() == 0) null else parcel.readLong()
            val roomProfile =
                if (parcel.readInt() == 0) null else RoomProfileDataModel.CREATOR.createFromParcel(
                    parcel
                )

            val diffuserCapabilities = if (parcel.readInt() == 0) {
                null
            } else {
                DiffuserCapabilities.CREATOR.createFromParcel(parcel)
            }
            val autoAlternateFragrances =
                if (parcel.readInt() == 0) null else AutoAlternateFragrances.CREATOR.createFromParcel(
                    parcel
                )
            // The cast is unchecked, so no key is tested at runtime. A null key read from the
            // parcel stays in the map.
            @Suppress("UNCHECKED_CAST")
            val readBays = bays as Map<DiffuserBayType, HomeDiffuserBay>
            return HomeDiffuser(
                diffuserId = diffuserId,
                modelCode = modelCode,
                ambientMode = ambientMode,
                bays = readBays,
                diffuserName = diffuserName,
                isOnline = isOnline,
                defaultSettings = defaultSettings,
                scheduling = scheduling,
                timer = timer,
                isSetupFinished = isSetupFinished,
                awayMode = awayMode,
                info = info,
                controllerRaw = controllerRaw,
                idleUntil = idleUntil,
                wifiInfo = wifiInfo,
                position = position,
                isInitialized = isInitialized,
                otaInfo = otaInfo,
                lastConnectedAtSeconds = lastConnectedAtSeconds,
                lastDisconnectedAtSeconds = lastDisconnectedAtSeconds,
                roomProfile = roomProfile,
                diffuserCapabilities = diffuserCapabilities,
                autoAlternateFragrances = autoAlternateFragrances
            )
        }

        /**
         * The array starts with every slot null, which is why its element type is nullable.
         */
        override fun newArray(size: Int): Array<HomeDiffuser?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Returns null when nothing is running for the current controller. When the running schedule's bay
 * has no entry in bays, the event is still built, with no fragrance.
 */
fun HomeDiffuser.toScheduleStateChangedEvent(scheduleState: ScheduleState, flow:AnalyticsAppFlow): ScheduleStateChanged? {
    val schedule = getRunningSchedule()?.second
    val bay = bays[schedule?.bayType] as HomeDiffuserBay?
    val fragrance = bay?.fragrance
    return schedule?.toScheduleStateChangedEvent(diffuserId,scheduleState,fragrance,flow)
}

/**
 * A missing schedule name or fragrance becomes an empty string rather than null. The variant is
 * always INTUITIVE_V1, and both times use the same formatting flag.
 */
fun DiffuserSchedule.toScheduleStateChangedEvent(deviceId:String,scheduleState: ScheduleState,
                                                 scheduleFragrance:DataFragranceEntity?,flow:AnalyticsAppFlow) =
    ScheduleStateChanged(
        deviceId = deviceId,
        scheduleState = scheduleState,
        bayType = bayType.toAnalyticsEvent(),
        variant = SchedulesVariant.INTUITIVE_V1,
        scheduleName = scheduleName?.value ?: "",
        days = days.enumNamesOf(),
        startTime = startTime.getFormattedTime(true),
        endTime = endTime.getFormattedTime(true),
        fragranceName = scheduleFragrance?.name ?: "",
        fragranceCode = scheduleFragrance?.fragranceVialCode ?: "",
        flow = flow
    )
