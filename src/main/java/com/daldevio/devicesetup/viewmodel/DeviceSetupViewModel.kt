/*
 * Loads a diffuser's setup context, either from the fragment's arguments or from a bundle written
 * earlier by onSaveInstanceState, and turns it into exactly one navigation event for the fragrance
 * setup screens. On the argument path, handleArguments reads the target device, bay and setup
 * type, then fetches the diffuser in a coroutine and hands it to handleSetupType. handleSetupType
 * chooses the onboarding, replace, insert or unknown-fragrance event, using handleChangeFragrance
 * to work out the bay action. The screen state starts at "progress" and becomes content once a
 * branch has run or a restore has finished. A successful restore sets isInitialized, so
 * handleArguments ignores its arguments only when handleSavedInstanceState has run first.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.LiveData

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.Event
import com.daldevio.baseui.utility.SimpleStatefulLayout
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.devicesetup.args.DeviceSetupFragmentArgs
import com.daldevio.devicesetup.entity.DeviceSetupEntity
import com.daldevio.devicesetup.entity.DeviceSetupTypeEnum
import com.daldevio.devicesetup.entity.FragranceActionEnum
import com.daldevio.devicesetup.entity.PreviousFragranceData
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceScreenAction
import com.daldevio.usersession.UserSessionScope

import kotlinx.coroutines.rx2.await

import org.koin.android.annotation.KoinViewModel

import timber.log.Timber
import com.daldevio.base.R
import unnamed.LiveEvent
import unnamed.ErrorCodeMapper.isRestError
import unnamed.ErrorCodeMapper.getErrorMessage

@KoinViewModel
class DeviceSetupViewModel(
    application: Application,
) : BaseViewModel(application),
    Loggable {
    override val domain: Domain = Domain.DEVICESETUP

    override val fileName: String = "DeviceSetupViewModel"

    /**
     * Assigned from the arguments or the restored bundle, and read by onSaveInstanceState, so
     * reading it before either has run throws because it is lateinit.
     */
    lateinit var deviceId: String
        private set

    lateinit var deviceSetupType: DeviceSetupTypeEnum
        private set

    /**
     * Inside this class this flag changes only when it is restored from saved state, and it is
     * written back on save.
     */
    var deviceNeedsReset = false
        private set

    private val deviceStateRepository: DeviceStateRepository by UserSessionScope.getOrCreateScope().inject()

    /**
     * NONE stays until the arguments or a restore set a bay, and handleChangeFragrance throws for
     * NONE.
     */
    var bayType: DiffuserBayType = DiffuserBayType.NONE
        private set

    /**
     * Written only by handleChangeFragrance, when the chosen bay has a fragrance code, and never
     * cleared here.
     */
    var previousFragranceData: PreviousFragranceData? = null
        private set

    /**
     * Kept as one instance, so a restore copies fields into it instead of replacing it.
     */
    val deviceSetupEntity = DeviceSetupEntity()

    /**
     * After a restore this carries only the id and name, without bay data.
     */
    lateinit var device: HomeDiffuser
        private set

    lateinit var deviceType: DiffuserModel
        private set

    /**
     * Stays true until the loaded diffuser or the saved state says otherwise.
     */
    var isDeviceSetupFinished = true
        private set

    private val _onShowOnboardingSetup = LiveEvent<Unit>()
    val onShowOnboardingSetup: LiveData<Event<Unit>> = _onShowOnboardingSetup

    private val _onReplaceFragrance = LiveEvent<FragranceActionEnum>()
    val onReplaceFragrance: LiveData<Event<FragranceActionEnum>> = _onReplaceFragrance

    private val _onInsertFragrance = LiveEvent<FragranceActionEnum>()
    val onInsertFragrance: LiveData<Event<FragranceActionEnum>> = _onInsertFragrance

    private val _onUnknownFragrance = LiveEvent<SetFragranceScreenAction.UnknownFragrance>()
    val onUnknownFragrance: LiveData<Event<SetFragranceScreenAction.UnknownFragrance>> = _onUnknownFragrance

    /**
     * Becomes true only after a successful restore.
     */
    private var isInitialized = false

    var displayUnknownFragranceDetectedDialog = true
        private set

    init {
        state.set("progress")
    }

    override fun handleArguments(arguments: Bundle?) {
        if (!isInitialized && arguments != null) {
            // The !! throws when the args are missing or of another type. API 33 and above uses
            // the typed lookup, and older versions use a cast.
            val args =
                (
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        arguments.getParcelable("com.daldevio.android.key.bundle_args", DeviceSetupFragmentArgs::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        (arguments.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? DeviceSetupFragmentArgs)
                    }
                )!!

            deviceId = args.deviceId
            bayType = args.bayType
            deviceSetupType = args.deviceSetupType
            displayUnknownFragranceDetectedDialog = args.displayUnknownFragranceDetectedDialog

            // The fields are filled only inside this coroutine, so deviceType and device stay
            // unset until the load completes.
            taskManager.launch {
                try {
                    // Fall back to a bare diffuser when the repository has nothing stored for this id
                    device = deviceStateRepository.getHomeDiffuser(deviceId).await().let { if (!it.isEmpty()) it.get() else HomeDiffuser(deviceId) }

                    deviceType = device.diffuserModel

                    isDeviceSetupFinished = device.isSetupFinished

                    // Runs last, because handleSetupType reads deviceSetupType and bayType, which
                    // are set above.
                    handleSetupType(device)
                } catch (ex: Exception) {

                    // REST failures show a message mapped from the response, and any other
                    // exception shows the generic error. This includes the
                    // UnsupportedOperationException thrown for a NONE bay. In that case the state
                    // is never switched to content.
                    if (isRestError(ex)) {
                        handleError(getErrorMessage(ex, resourceProvider))
                    } else {
                        handleError(R.string.error_something_went_wrong)
                    }

                    Timber.e(this, "Get device error", ex)
                }
            }
        }
    }

    fun handleSavedInstanceState(savedInstanceState: Bundle?) {
        // onSaveInstanceState writes device_type only after the load has set deviceType. A bundle
        // saved while the load was still in flight therefore fails this check, and the argument
        // path loads again.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.daldevio.android.extra.device_type")) {
            // The !! calls throw if the bundle has the device_type key but lacks one of these
            // entries.
            deviceId = savedInstanceState.getString("com.daldevio.android.extra.device_id")!!
            bayType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getParcelable("com.daldevio.android.extra.bay_type", DiffuserBayType::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    (savedInstanceState.getParcelable<Parcelable>("com.daldevio.android.extra.bay_type") as? DiffuserBayType)
                }!!
            deviceSetupType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getParcelable("com.daldevio.android.extra.device_setup_type", DeviceSetupTypeEnum::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    (savedInstanceState.getParcelable<Parcelable>("com.daldevio.android.extra.device_setup_type") as? DeviceSetupTypeEnum)
                }!!
            deviceType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getSerializable("com.daldevio.android.extra.device_type", DiffuserModel::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    (savedInstanceState.getSerializable("com.daldevio.android.extra.device_type") as? DiffuserModel)
                }!!
            // getBoolean returns false when the key is absent.
            deviceNeedsReset = savedInstanceState.getBoolean("com.daldevio.android.extra.device_needs_reset")
            isDeviceSetupFinished = savedInstanceState.getBoolean("com.daldevio.android.extra.device_setup_finished")
            val entity =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    savedInstanceState.getParcelable("com.daldevio.android.extra.device_setup_entity", DeviceSetupEntity::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    (savedInstanceState.getParcelable<Parcelable>("com.daldevio.android.extra.device_setup_entity") as? DeviceSetupEntity)
                }
            // When the entity can't be read, the existing entity stays unchanged.
            entity?.also {
                deviceSetupEntity.fragranceLeftCode = entity.fragranceLeftCode
                deviceSetupEntity.fragranceRightCode = entity.fragranceRightCode
                deviceSetupEntity.diffuserRoomNameData = entity.diffuserRoomNameData
                deviceSetupEntity.timezone = entity.timezone
            }
            // The restored diffuser has no bays, so handleSetupType is not re-run. The name comes
            // from the restored room-name data, or UNSET_DIFFUSER_NAME when there is none.
            device = HomeDiffuser(
                diffuserId = deviceId,
                diffuserName = deviceSetupEntity.diffuserRoomNameData?.let { DiffuserNameData(it.getNameEmoji(), it.getTypeName()) }
                    ?: DiffuserNameData.UNSET_DIFFUSER_NAME,
            )
            // A restore goes straight to content without sending any navigation event.
            state.set(SimpleStatefulLayout.State.CONTENT.key)
            isInitialized = true
        }
    }

    /**
     * Reads deviceSetupType and deviceId, so it expects the arguments or a restore to have
     * assigned them. deviceType is stored only once the load or a restore has assigned it.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putString("com.daldevio.android.extra.device_id", deviceId)
        outState.putParcelable("com.daldevio.android.extra.bay_type", bayType)
        outState.putParcelable("com.daldevio.android.extra.device_setup_type", deviceSetupType)
        // Skipping the key when deviceType is unset makes handleSavedInstanceState ignore this
        // whole bundle.
        if (::deviceType.isInitialized) {
            outState.putSerializable("com.daldevio.android.extra.device_type", deviceType)
        }
        outState.putBoolean("com.daldevio.android.extra.device_needs_reset", deviceNeedsReset)
        outState.putBoolean("com.daldevio.android.extra.device_setup_finished", isDeviceSetupFinished)
        outState.putParcelable("com.daldevio.android.extra.device_setup_entity", deviceSetupEntity)
    }

    /**
     * The when covers every enum value, so it is exhaustive and each branch sends at most one
     * event. The also block then sets content, even for OVERVIEW.
     */
    private fun handleSetupType(device: HomeDiffuser) {
        when (deviceSetupType) {
            DeviceSetupTypeEnum.ONBOARDING_SETUP -> {
                _onShowOnboardingSetup.send(Unit)
            }

            // The event is a replace when the chosen bay is present and not empty, and an insert
            // otherwise, with both carrying the same bay action.
            DeviceSetupTypeEnum.CHANGE_FRAGRANCE -> {
                val result = handleChangeFragrance(bayType, device.bays)

                if (result.second) {
                    _onReplaceFragrance.send(result.first)
                } else {
                    _onInsertFragrance.send(result.first)
                }
            }

            // The replace flag is ignored here, but the call still records the bay codes and
            // previous fragrance data as side effects.
            DeviceSetupTypeEnum.SCHEDULES_INSERT_FRAGRANCE -> {
                val result = handleChangeFragrance(bayType, device.bays)
                _onInsertFragrance.send(result.first)
            }

            // The overview opens no fragrance flow.
            DeviceSetupTypeEnum.OVERVIEW -> Unit

            // A bay that reports a vial id goes to the unknown-fragrance flow with that id.
            // Without a vial id, it falls back to an insert.
            DeviceSetupTypeEnum.UNKNOWN_FRAGRANCE -> {
                if (device.bays[bayType]?.vialId != null) {
                    val data =
                        SetFragranceScreenAction.UnknownFragrance(
                            deviceId,
                            bayType,
                            device.bays[bayType]!!.vialId!!,
                            displayUnknownFragranceDetectedDialog,
                        )

                    _onUnknownFragrance.send(data)
                } else {
                    val result = handleChangeFragrance(bayType, device.bays)

                    _onInsertFragrance.send(result.first)
                }
            }
        }.also {
            // Set after whichever branch ran. If handleChangeFragrance throws, this line is never
            // reached.
            state.set(SimpleStatefulLayout.State.CONTENT.key)
        }
    }

    /**
     * Returns the action for the bay plus whether that bay is already occupied. As side effects it
     * writes both bays' codes into deviceSetupEntity and can set previousFragranceData. For
     * example, SECOND_BAY with a second bay that is present and not empty gives (REPLACE_SECOND,
     * true). If the second bay is absent, the result is (REPLACE_SECOND, false).
     */
    private fun handleChangeFragrance(
        bayType: DiffuserBayType,
        bays: Map<DiffuserBayType, HomeDiffuserBay>,
    ): Pair<FragranceActionEnum, Boolean> {
        val fragranceLeftCode = bays[DiffuserBayType.FIRST_BAY]?.fragranceCode
        val fragranceRightCode = bays[DiffuserBayType.SECOND_BAY]?.fragranceCode
        val leftBay = bays[DiffuserBayType.FIRST_BAY]
        val rightBay = bays[DiffuserBayType.SECOND_BAY]
        // Both codes are written even when only one bay is being changed, and a missing bay writes
        // null.
        deviceSetupEntity.fragranceLeftCode = fragranceLeftCode
        deviceSetupEntity.fragranceRightCode = fragranceRightCode

        // Only a bay that holds a fragrance code yields previous fragrance data
        bays[bayType].also {
            it?.takeIf { bay -> bay.fragranceCode != "" }?.also { bay ->
                val previousFragranceName = bay.fragrance?.name ?: ""

                previousFragranceData = PreviousFragranceData(previousFragranceName, bay.wearingTime)
            }
        }

        // Only the two real bays map to an action, and any other value, such as NONE, throws here.
        val fragranceCode =
            when (bayType) {
                DiffuserBayType.FIRST_BAY -> FragranceActionEnum.REPLACE_FIRST
                DiffuserBayType.SECOND_BAY -> FragranceActionEnum.REPLACE_SECOND
                else -> throw UnsupportedOperationException("Invalid bay type $bayType")
            }

        // A missing bay counts as free, the same as a bay whose isEmpty() is true.
        val isReplaceFragrance =
            (bayType == DiffuserBayType.FIRST_BAY && leftBay != null && !leftBay.isEmpty()) ||
                (bayType == DiffuserBayType.SECOND_BAY && rightBay != null && !rightBay.isEmpty())

        return Pair(fragranceCode, isReplaceFragrance)
    }
}
