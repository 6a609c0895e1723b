/*
 * Loads the diffuser a device-setup screen works on, picks which navigation event to emit for the
 * current setup flow and bay, and carries that state across recreation. restoreState must run
 * before readArguments: when it finds a saved bundle it fills every field and sets restored, and
 * readArguments then skips both argument parsing and the network fetch. On a fresh start
 * readArguments reads the args, fetches the device in a coroutine and hands it to handleDevice.
 * handleDevice fills deviceSetupEntity and selectedBay through resolveBayReplacement, and
 * saveState later writes both out.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.LiveData
import com.daldevio.base.R
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.rx.Optional
import com.daldevio.base.utility.UserManager
import com.daldevio.baseui.utility.SimpleStatefulLayout

class DeviceSetupViewModel(application: Application) : BaseViewModel(application),
    Loggable {

    companion object {
        private const val ARG_EXTRA_DEVICE_ID = "com.daldevio.android.extra.device_id"
        private const val ARG_EXTRA_BAY_TYPE = "com.daldevio.android.extra.bay_type"
        private const val ARG_EXTRA_FLOW_ID = "com.daldevio.android.extra.flow_id"
        private const val ARG_EXTRA_DEVICE_SETUP_TYPE = "com.daldevio.android.extra.device_setup_type"
        private const val ARG_EXTRA_DEVICE_TYPE = "com.daldevio.android.extra.device_type"
        private const val ARG_EXTRA_DEVICE_NEEDS_RESET = "com.daldevio.android.extra.device_needs_reset"
        private const val ARG_EXTRA_DEVICE_SETUP_ENTITY = "com.daldevio.android.extra.device_setup_entity"
        private const val ARG_EXTRA_DEVICE_SETUP_FINISHED = "com.daldevio.android.extra.device_setup_finished"
    }

    override val domain: Domain
        get() = Domain.DEVICESETUP
    override val fileName: String
        get() = "DeviceSetupViewModel"

    private val repository: DeviceStateRepository by UserManager.userScope.inject()
    var flowId: Long = 0L
        private set
    /**
     * Set only by restoreState; once true, readArguments ignores its bundle so restored values are
     * not overwritten or refetched.
     */
    private var restored = false

    /**
     * These lateinit fields are filled by restoreState or readArguments, deviceType and device
     * only after the fetch succeeds; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceId: String
        private set
    lateinit var device: HomeDiffuser
        private set
    lateinit var deviceType: DiffuserModel
        private set
    lateinit var deviceSetupType: SetupFlow
        private set
    var bayType: DiffuserBayType = DiffuserBayType.NONE
        private set
    /**
     * A val, so restoreState copies saved fields into this same instance instead of replacing it.
     */
    val deviceSetupEntity = DeviceSetupEntity()

    private var needsReset = false

    /**
     * Stays true until a fetched device or a saved bundle supplies the real value.
     */
    var setupFinished = true
        private set

    private val _replaceBayEvents = EventTrigger<BayReplacementType>()
    val replaceBayEvents: LiveData<BayReplacementType> = _replaceBayEvents
    private val _changeFragranceEvents = EventTrigger<BayReplacementType>()
    val changeFragranceEvents: LiveData<BayReplacementType> = _changeFragranceEvents
    private val _onboardingEvents = EventTrigger<Unit>()
    val onboardingEvents: LiveData<Unit> = _onboardingEvents
    private val _unknownFragranceEvents = EventTrigger<FragranceAction.ScannedArgs>()
    val unknownFragranceEvents: LiveData<FragranceAction.ScannedArgs> = _unknownFragranceEvents

    var selectedBay: FragranceInfo? = null
        private set

    init {
        // The screen starts in the progress state and moves to finished only after handleDevice
        // completes or a saved state is restored.
        loadingState.set("progress")
    }

    /**
     * Emits exactly one event per call, chosen by deviceSetupType; every branch but onboarding
     * goes through resolveBayReplacement, which throws for a bayType other than the first or
     * second bay.
     */
    fun handleDevice(device: HomeDiffuser) {
        when (deviceSetupType) {
            SetupFlow.ONBOARDING_SETUP -> _onboardingEvents.trigger()
            SetupFlow.UNKNOWN_FRAGRANCE -> {
                // A vial id on the chosen bay means a scanned fragrance can be reported; without
                // one the flow falls back to a bay replacement.
                val serialNumber = device.bays[bayType]?.vialId
                if (serialNumber != null) {
                    _unknownFragranceEvents.trigger(
                        FragranceAction.ScannedArgs(
                            deviceId = deviceId,
                            bayType = bayType,
                            serialNumber = serialNumber
                        )
                    )
                } else {
                    // Only the replacement type is used here; the bay-occupied flag is ignored.
                    resolveBayReplacement(bayType, device.bays).let { replacementType ->
                        _replaceBayEvents.trigger(replacementType.first)
                    }
                }
            }
            // For example SECOND_BAY with a non-empty second bay gives (REPLACE_SECOND, true), so
            // the change-fragrance event fires; an empty or missing bay gives a replace event
            // instead.
            SetupFlow.CHANGE_FRAGRANCE -> resolveBayReplacement(bayType, device.bays).let { (replacement, sameFragrance) ->
                if (sameFragrance) {
                    _changeFragranceEvents.trigger(replacement)
                } else {
                    _replaceBayEvents.trigger(replacement)
                }
            }
            SetupFlow.SCHEDULES_INSERT_FRAGRANCE -> resolveBayReplacement(bayType, device.bays).let { (replacement, _) ->
                _replaceBayEvents.trigger(replacement)
            }
        }
        // Not reached if resolveBayReplacement throws, so the layout then stays in the progress
        // state.
        loadingState.set(SimpleStatefulLayout.State.LOADING_FINISHED.value)
    }

    /**
     * A null bundle leaves everything untouched, so readArguments performs a fresh load.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(ARG_EXTRA_DEVICE_ID)!!
            // API 33 and newer use the typed getter; older versions use the deprecated one with a
            // safe cast, so a missing or wrongly typed value is null and the !! throws.
            bayType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(ARG_EXTRA_BAY_TYPE, DiffuserBayType::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable<Parcelable>(ARG_EXTRA_BAY_TYPE) as? DiffuserBayType
            }!!
            // getLong returns 0 when the key is absent, matching the field's default.
            flowId = savedInstanceState.getLong(ARG_EXTRA_FLOW_ID)
            deviceSetupType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(ARG_EXTRA_DEVICE_SETUP_TYPE, SetupFlow::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable<Parcelable>(ARG_EXTRA_DEVICE_SETUP_TYPE) as? SetupFlow
            }!!
            deviceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable(ARG_EXTRA_DEVICE_TYPE, DiffuserModel::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getSerializable(ARG_EXTRA_DEVICE_TYPE) as? DiffuserModel
            }!!
            needsReset = savedInstanceState.getBoolean(ARG_EXTRA_DEVICE_NEEDS_RESET)
            setupFinished = savedInstanceState.getBoolean(ARG_EXTRA_DEVICE_SETUP_FINISHED)
            val setupEntity: DeviceSetupEntity? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(ARG_EXTRA_DEVICE_SETUP_ENTITY, DeviceSetupEntity::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable<Parcelable>(ARG_EXTRA_DEVICE_SETUP_ENTITY) as? DeviceSetupEntity
            }
            // A missing entity leaves deviceSetupEntity as it is rather than failing.
            setupEntity?.let {
                deviceSetupEntity.firstBay = it.firstBay
                deviceSetupEntity.secondBay = it.secondBay
                deviceSetupEntity.available = it.available
                deviceSetupEntity.emptyText = it.emptyText
            }
            // The device is rebuilt from the id and saved name only, without bays; handleDevice is
            // not run again after a restore.
            device = HomeDiffuser(id = deviceId, name = deviceSetupEntity.available ?: DiffuserName.NONE)
            loadingState.set(SimpleStatefulLayout.State.LOADING_FINISHED.value)
            restored = true
        }
    }

    /**
     * Overrides the base hook; the !! on args throws if the bundle lacks the args key.
     */
    override fun readArguments(arguments: Bundle?) {
        // Arguments are only read when no saved state has been restored
        if (!restored && arguments != null) {
            val args: DeviceSetupArgs? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    arguments.getParcelable("com.daldevio.android.key.bundle_args", DeviceSetupArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    arguments.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? DeviceSetupArgs
                }
            deviceId = args!!.deviceId
            bayType = args.bayType
            flowId = args.flowId
            deviceSetupType = args.deviceSetupType
            // Runs the fetch off the caller; fields set inside are assigned only after the
            // repository call completes.
            taskManager.launch {
                try {
                    val optional = repository.getDevice(deviceId)
                        .await<Optional<HomeDiffuser>>()
                    // An empty result still yields a device carrying only the id, so the flow
                    // continues with no bays.
                    device = if (!optional.isEmpty()) optional.get() else HomeDiffuser(id = deviceId)
                    deviceType = device.model
                    setupFinished = device.isSetupFinished
                    handleDevice(device)
                } catch (e: Exception) {
                    // Connection failures show a mapped message; any other exception, including
                    // one thrown by handleDevice, shows the generic error string.
                    if (RestErrorMapper.isConnectionError(e)) {
                        showErrorMessage(RestErrorMapper.getErrorMessage(e, resources))
                    } else {
                        showErrorResId(R.string.error_something_went_wrong)
                    }
                    a0h.e(this@DeviceSetupViewModel, "Get device error", e)
                }
            }
        }
    }

    /**
     * Needs deviceId, deviceSetupType and deviceType already set, since writing an uninitialized
     * lateinit field throws.
     */
    fun saveState(outState: Bundle) {
        outState.putString(ARG_EXTRA_DEVICE_ID, deviceId)
        outState.putParcelable(ARG_EXTRA_BAY_TYPE, bayType)
        outState.putLong(ARG_EXTRA_FLOW_ID, flowId)
        outState.putParcelable(ARG_EXTRA_DEVICE_SETUP_TYPE, deviceSetupType)
        outState.putSerializable(ARG_EXTRA_DEVICE_TYPE, deviceType)
        outState.putBoolean(ARG_EXTRA_DEVICE_NEEDS_RESET, needsReset)
        outState.putBoolean(ARG_EXTRA_DEVICE_SETUP_FINISHED, setupFinished)
        outState.putParcelable(ARG_EXTRA_DEVICE_SETUP_ENTITY, deviceSetupEntity)
    }

    // Resolves the replacement type for the given bay and whether that bay currently holds a
    // fragrance. Also stores both bays' fragrance codes in the setup entity and the selected
    // bay's fragrance name and wearing time.
    private fun resolveBayReplacement(
        bayType: DiffuserBayType,
        bays: Map<DiffuserBayType, HomeDiffuserBay>
    ): Pair<BayReplacementType, Boolean> {
        // A missing bay yields null here, and that null is then stored in the setup entity.
        val currentFirstBayFragrance = bays[DiffuserBayType.FIRST_BAY]?.fragranceCode
        val currentSecondBayFragrance = bays[DiffuserBayType.SECOND_BAY]?.fragranceCode
        val currentFirstBay = bays[DiffuserBayType.FIRST_BAY]
        val currentSecondBay = bays[DiffuserBayType.SECOND_BAY]

        deviceSetupEntity.firstBay = currentFirstBayFragrance
        deviceSetupEntity.secondBay = currentSecondBayFragrance

        // When the chosen bay is absent, selectedBay keeps whatever value it held before.
        bays[bayType]?.let { bay ->
            if (bay.fragranceCode != "") {
                selectedBay = FragranceInfo(
                    name = bay.fragrance?.name.orEmpty(),
                    time = bay.wearingTime
                )
            }
        }
        // Any bay type other than the two real bays, such as NONE, is rejected with an exception.
        val replacement = when (bayType) {
            DiffuserBayType.FIRST_BAY -> BayReplacementType.REPLACE_FIRST
            DiffuserBayType.SECOND_BAY -> BayReplacementType.REPLACE_SECOND
            else -> throw UnsupportedOperationException("Invalid bay type $bayType")
        }
        // True only when the bay being set up exists and is not empty; the other bay's contents
        // play no part.
        val sameFragrance =
            ((bayType == DiffuserBayType.FIRST_BAY && currentFirstBay != null && !currentFirstBay.isFragranceEmpty) ||
                    (bayType == DiffuserBayType.SECOND_BAY && currentSecondBay != null && !currentSecondBay.isFragranceEmpty))
        return replacement to sameFragrance
    }
}
