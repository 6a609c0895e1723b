/*
 * Holds one diffuser's state and works out, from a raw controller string, which controller mode is
 * in effect and which bay, intensity and light settings apply. The constructor is private, and
 * within this class only CREATOR.createFromParcel calls it. That method reads fields in exactly
 * the order writeToParcel writes them. At construction, controllerRaw is resolved once into
 * controllerMode. The primary bay, secondary bay, valid-bay flag and update flag are then derived
 * from that mode together with the default settings, timer and scheduling. Equality and hashing
 * use deviceId alone.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.FragranceIntensity

class HomeDiffuser private constructor(
    override val deviceId: String,
    override val modelCode: String = DiffuserModel.PURA_3.modelCode.toString(),
    private val ambientMode: DiffuserAmbientMode? = null,
    private val bays: MutableMap<DiffuserBayType, HomeDiffuserBay> = mutableMapOf(),
    override val diffuserName: DiffuserName = DiffuserName.default(),
    private val isOnline: Boolean = false,
    private val defaultSettings: DiffuserDefaultSettings = DiffuserDefaultSettings.default(),
    private val scheduling: DiffuserScheduling = DiffuserScheduling(),
    private val timer: DiffuserTimer? = null,
    private val isSetupFinished: Boolean = false,
    private val awayMode: AwayMode2 = AwayMode2(false, 0L),
    override val info: DeviceInfo = DeviceInfo(
        DiffuserVersion.UNSET_VERSION,
        DiffuserVersion.UNSET_VERSION,
        DeviceKind.UNKNOWN
    ),
    private val controllerRaw: String = "default",
    private val idleUntil: Long = 0L,
    private val wifiInfo: WifiInfo? = null,
    override var position: Int = 0,
    override var isInitialized: Boolean = true,
    private val otaInfo: OtaInfo = OtaInfo(),
    private val lastConnectedAtSeconds: Long? = null,
    private val lastDisconnectedAtSeconds: Long? = null
) : Diffuser(), Parcelable {
    /**
     * Text before the first underscore, so "ab_12" gives "ab"; a deviceId with no underscore is
     * kept whole by substringBefore.
     */
    private val idPrefix = deviceId.substringBefore('_')
    /**
     * The four fixed strings are matched before the schedule lookup, so a schedule whose id were
     * "timer" would resolve to timer mode. Any string that is neither fixed nor found by
     * scheduling's contains operator falls back to default mode with bay NONE instead of throwing.
     * A null timer gives timer mode with bay NONE.
     */
    private val controllerMode: ActiveController = when (controllerRaw) {
        "default" -> DefaultControllerMode(defaultSettings.getBayType())
        "away" -> AwayModeController
        "timer" -> TimerControllerMode(timer?.getBayType() ?: DiffuserBayType.NONE)
        "idle" -> EndTimeDiffuserBayState(idleUntil)
        in scheduling -> ActiveDiffuserController(
            controllerRaw,
            (scheduling.getScheduleById(controllerRaw)?.getBayType()
                ?: DiffuserBayType.NONE)
        )

        else -> DefaultControllerMode(DiffuserBayType.NONE)
    }

    /**
     * This when has no else branch, so it must cover every ActiveController subtype; a new mode
     * needs a branch here and in the other mode switches. Away and idle modes give no primary bay.
     */
    private val primaryBayType = when (controllerMode) {
        is TimerControllerMode -> timer?.getBayType() ?: DiffuserBayType.NONE
        is EndTimeDiffuserBayState, is AwayModeController -> DiffuserBayType.NONE
        is ActiveDiffuserController -> scheduling.getScheduleById(controllerMode.scheduleId)
            ?.getBayType() ?: DiffuserBayType.NONE

        is DefaultControllerMode -> defaultSettings.getBayType()
    }

    /**
     * This initializer calls getScheduleEntry and getCurrentSchedule, which read controllerMode
     * and scheduling, so it must stay declared after controllerMode. Moved above it,
     * controllerMode would still be unset when read. Unlike the primary bay, away mode here falls
     * back to the active schedule entry's bay and then to the default bay.
     */
    private val secondaryBayType = when (controllerMode) {
        is DefaultControllerMode -> when {
            // A default bay that is set wins; only when it is NONE does the current schedule's bay
            // apply.
            defaultSettings.getBayType() != DiffuserBayType.NONE -> defaultSettings.getBayType()
            else -> getCurrentSchedule()?.getBayType() ?: DiffuserBayType.NONE
        }

        is EndTimeDiffuserBayState -> DiffuserBayType.NONE
        is AwayModeController -> getScheduleEntry()?.second?.getBayType()
            ?: defaultSettings.getBayType()

        is TimerControllerMode -> timer?.getBayType() ?: DiffuserBayType.NONE
        is ActiveDiffuserController -> scheduling.getScheduleById(controllerMode.scheduleId)
            ?.getBayType() ?: DiffuserBayType.NONE
    }

    /**
     * Only default mode can be invalid, and only when its bay is NONE; every other mode counts as
     * valid whatever its bay is.
     */
    private val hasValidBay = when (controllerMode) {
        is DefaultControllerMode -> defaultSettings.getBayType() != DiffuserBayType.NONE
        else -> true
    }

    /**
     * A null effective OTA status counts as not updating.
     */
    private val isUpdating: Boolean =
        otaInfo.getEffectiveOtaStatus()?.isInProgress ?: false

    /**
     * Away and idle modes are replaced by the active schedule entry when one exists, otherwise by
     * default mode with the default bay; other modes come back unchanged. For example,
     * controllerRaw "away" with an active entry ("s1", a schedule on FIRST_BAY) resolves to
     * ActiveDiffuserController("s1", FIRST_BAY).
     */
    val resolvedControllerMode: ActiveController
        get() {
            var mode = controllerMode

            if (controllerMode is AwayModeController || controllerMode is EndTimeDiffuserBayState) {
                // The let block returns Unit, which is non-null, so run executes only when no
                // entry is found.
                getScheduleEntry()?.let {
                    mode = ActiveDiffuserController(it.first, it.second.getBayType())
                } ?: run {
                    mode = DefaultControllerMode(defaultSettings.getBayType())
                }
            }

            return mode
        }

    /**
     * Gives the schedule id and schedule found by scheduling for the parsed mode, or null.
     */
    fun getScheduleEntry(): Pair<String, DiffuserSchedule>? {
        return scheduling.findActiveEntry(controllerMode)
    }

    fun getScheduling(): DiffuserScheduling {
        return scheduling
    }

    val status: DiffuserStatus2
        get() = when {
            // OTA progress is checked first, so a device that is updating before setup finishes
            // reports UPDATING, not ONBOARDING.
            otaInfo.getEffectiveOtaStatus()?.isInProgress == true -> DiffuserStatus2.UPDATING
            !isSetupFinished -> DiffuserStatus2.ONBOARDING
            else -> DiffuserStatus2.NORMAL
        }

    fun getTimer(): DiffuserTimer? {
        return timer
    }

    fun getWifiInfo(): WifiInfo? {
        return wifiInfo
    }

    fun hasActiveBays(): Boolean {
        return activeBays.isNotEmpty()
    }

    fun hasScheduledBays(): Boolean {
        return scheduledBays.isNotEmpty()
    }

    fun hasValidBay(): Boolean {
        return this.hasValidBay
    }

    fun isOnline(): Boolean {
        return isOnline
    }

    fun isUpdating(): Boolean {
        return this.isUpdating
    }

    fun isSetupFinished(): Boolean {
        return isSetupFinished
    }

    /**
     * True when isInitialized is set and setup is not finished; the isOnline flag plays no part
     * here.
     */
    fun isOnlineAwaitingSetup(): Boolean {
        return isInitialized && !isSetupFinished
    }

    fun getPrimaryBayType(): DiffuserBayType {
        return primaryBayType
    }

    fun getControllerMode(): ActiveController {
        return controllerMode
    }

    /**
     * Timer mode takes the default settings' light settings, not anything from the timer. Away and
     * idle give null, as does a schedule id that no longer matches a schedule.
     */
    fun getEffectiveSettings(): LightSettings? {
        return when (controllerMode) {
            is ActiveDiffuserController -> scheduling.getScheduleById(controllerMode.scheduleId)?.getLightSettings()
            is TimerControllerMode, is DefaultControllerMode -> defaultSettings.getLightSettings()
            is AwayModeController, is EndTimeDiffuserBayState -> null
        }
    }

    fun getAmbientMode(): DiffuserAmbientMode? {
        return ambientMode
    }

    fun getAwayMode(): AwayMode2 {
        return awayMode
    }

    /**
     * The mode's own source wins only when its bay equals the requested bay; otherwise the default
     * intensity for that bay is used. Any bayType other than FIRST_BAY, NONE included, reads the
     * bay 2 default. Example: timer on FIRST_BAY, asking for SECOND_BAY, gives
     * defaultSettings.getBay2Intensity().
     */
    fun getBayIntensity(bayType: DiffuserBayType): FragranceIntensity {
        val mode = controllerMode

        val defaultIntensity: FragranceIntensity =
            if (bayType == DiffuserBayType.FIRST_BAY) defaultSettings.getBay1Intensity() else defaultSettings.getBay2Intensity()

        return when (mode) {
            is TimerControllerMode -> {
                when {
                    // timer is a val, so the null check lets the following calls use it without
                    // safe-call operators.
                    timer != null && timer.getBayType() == bayType -> timer.getFragranceIntensity()
                    else -> defaultIntensity
                }
            }

            is ActiveDiffuserController -> {
                val schedule = scheduling.getScheduleById(mode.scheduleId)
                if (schedule != null && schedule.getBayType() == bayType) {
                    schedule.getFragranceIntensity()
                } else {
                    defaultIntensity
                }
            }

            is EndTimeDiffuserBayState, is AwayModeController -> {
                // Away and idle look up the active schedule entry, the same source
                // resolvedControllerMode uses.
                val schedule = getScheduleEntry()?.second
                if (schedule != null && schedule.getBayType() == bayType) {
                    schedule.getFragranceIntensity()
                } else {
                    defaultIntensity
                }
            }

            is DefaultControllerMode -> defaultIntensity
        }
    }

    /**
     * Returns the backing map itself, so edits through it change this object and what activeBays
     * and scheduledBays later filter.
     */
    fun getBays(): MutableMap<DiffuserBayType, HomeDiffuserBay> {
        return bays
    }

    fun getControllerRaw(): String {
        return controllerRaw
    }

    fun getDefaultSettings(): DiffuserDefaultSettings {
        return defaultSettings
    }

    fun getIdPrefix(): String {
        return idPrefix
    }

    fun getIdleUntil(): Long {
        return idleUntil
    }

    fun getLastConnectedAtSeconds(): Long? {
        return lastConnectedAtSeconds
    }

    fun getLastDisconnectedAtSeconds(): Long? {
        return lastDisconnectedAtSeconds
    }

    // region Active and scheduled bay filtering
    /**
     * Bays holding a fragrance other than [BayImage.EMPTY] that are flagged as low.
     */
    val activeBays: MutableMap<DiffuserBayType, HomeDiffuserBay>
        get() = bays.filter { bay ->
            bay.value.fragrance != null && bay.value.fragrance != BayImage.EMPTY && bay.value.isFragranceLow
        }.toMutableMap()

    /**
     * Bays holding a fragrance other than [BayImage.EMPTY] that are flagged as out of range.
     */
    val scheduledBays: MutableMap<DiffuserBayType, HomeDiffuserBay>
        get() = bays.filter { bay ->
            bay.value.fragrance != null && bay.value.fragrance != BayImage.EMPTY && bay.value.isFragranceOutOfRange
        }.toMutableMap()
    // endregion

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel field by field; booleans go out as 1 or 0 ints.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        dest.writeString(modelCode)
        dest.writeParcelable(ambientMode, flags)

        // Bays are written as a count followed by key and value pairs. Each bay is written inline
        // through its own writeToParcel, with no class name, so reading must use
        // HomeDiffuserBay.CREATOR directly.
        dest.writeInt(bays.size)
        bays.forEach { (bayType, bay) ->
            dest.writeParcelable(bayType, flags)
            bay.writeToParcel(dest, flags)
        }

        dest.writeParcelable(diffuserName, flags)
        dest.writeInt(if (isOnline) 1 else 0)
        dest.writeParcelable(defaultSettings, flags)
        dest.writeParcelable(scheduling, flags)
        dest.writeParcelable(timer, flags)
        dest.writeInt(if (isSetupFinished) 1 else 0)
        dest.writeParcelable(awayMode, flags)
        dest.writeParcelable(info, flags)
        dest.writeString(controllerRaw)
        dest.writeLong(idleUntil)
        dest.writeParcelable(wifiInfo, flags)
        dest.writeInt(position)
        dest.writeInt(if (isInitialized) 1 else 0)
        dest.writeParcelable(otaInfo, flags)

        // A nullable long is written as a presence flag: null writes only 0, while 1700 writes 1
        // and then 1700.
        lastConnectedAtSeconds.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeLong(it)
            }
        }

        lastDisconnectedAtSeconds.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeLong(it)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, then compares deviceId only; two objects with different
        // state but the same id are equal.
        if (javaClass != other?.javaClass) return false
        other as HomeDiffuser
        return deviceId == other.deviceId
    }

    override fun hashCode(): Int {
        return deviceId.hashCode()
    }

    override fun toString(): String {
        return "HomeDiffuser(deviceId='$deviceId', modelCode='$modelCode', ambientMode=$ambientMode, bays=$bays, " +
            "diffuserName='$diffuserName', isOnline=$isOnline, defaultSettings=$defaultSettings, " +
            "scheduling=$scheduling, timer=$timer, isSetupFinished=$isSetupFinished, awayMode=$awayMode, " +
            "info=$info, status=$status, controllerRaw='$controllerRaw', idleUntil=$idleUntil, " +
            "wifiInfo=$wifiInfo, position=$position, deviceType=$deviceType, otaInfo=$otaInfo, " +
            "lastConnectedAt=$lastConnectedAtSeconds)"
    }

    /**
     * Delegates to scheduling; it is also used while secondaryBayType is initialized.
     */
    fun getCurrentSchedule(): DiffuserSchedule? {
        return scheduling.currentSchedule()
    }

    fun getOtaInfo(): OtaInfo {
        return otaInfo
    }

    /**
     * Named CREATOR, so the companion is exposed as the static CREATOR field that Android's
     * Parcelable mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<HomeDiffuser> {
        override fun createFromParcel(parcel: Parcel): HomeDiffuser {
            // Fields written as non-null are read with !!, so a parcel that is out of order or
            // truncated fails here with an exception.
            val deviceId = parcel.readString()!!
            val modelCode = parcel.readString()!!
            val ambientMode =
                parcel.readParcelable<DiffuserAmbientMode>(HomeDiffuser::class.java.classLoader)

            val bayCount = parcel.readInt()
            val bays = mutableMapOf<DiffuserBayType, HomeDiffuserBay>()
            // A count of zero leaves the map empty; a repeated bay type keeps the last bay read.
            repeat(bayCount) {
                val bayType =
                    parcel.readParcelable<DiffuserBayType>(HomeDiffuser::class.java.classLoader)!!
                val bay = HomeDiffuserBay.CREATOR.createFromParcel(parcel)
                bays[bayType] = bay
            }

            val diffuserName =
                parcel.readParcelable<DiffuserName>(HomeDiffuser::class.java.classLoader)!!
            // Any nonzero int reads as true.
            val isOnline = parcel.readInt() != 0
            val defaultSettings =
                parcel.readParcelable<DiffuserDefaultSettings>(HomeDiffuser::class.java.classLoader)!!
            val scheduling =
                parcel.readParcelable<DiffuserScheduling>(HomeDiffuser::class.java.classLoader)!!
            val timer = parcel.readParcelable<DiffuserTimer>(HomeDiffuser::class.java.classLoader)
            val isSetupFinished = parcel.readInt() != 0
            val awayMode = parcel.readParcelable<AwayMode2>(HomeDiffuser::class.java.classLoader)!!
            val info = parcel.readParcelable<DeviceInfo>(HomeDiffuser::class.java.classLoader)!!
            val controllerRaw = parcel.readString()!!
            val idleUntil = parcel.readLong()
            val wifiInfo = parcel.readParcelable<WifiInfo>(HomeDiffuser::class.java.classLoader)
            val position = parcel.readInt()
            val isInitialized = parcel.readInt() != 0
            val otaInfo = parcel.readParcelable<OtaInfo>(HomeDiffuser::class.java.classLoader)!!

            // A flag of 0 means null and no long follows; otherwise the next long is the value.
            val lastConnectedAtSeconds = if (parcel.readInt() == 0) null else parcel.readLong()
            val lastDisconnectedAtSeconds = if (parcel.readInt() == 0) null else parcel.readLong()

            // Going back through the constructor re-derives controllerMode and the bay fields from
            // controllerRaw, so none of them are parceled.
            return HomeDiffuser(
                deviceId = deviceId,
                modelCode = modelCode,
                ambientMode = ambientMode,
                bays = bays,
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
                lastDisconnectedAtSeconds = lastDisconnectedAtSeconds
            )
        }

        /**
         * Parcelable.Creator requires this array factory; it returns an array of nulls of the
         * requested size.
         */
        override fun newArray(size: Int): Array<HomeDiffuser?> {
            return arrayOfNulls(size)
        }
    }
}
