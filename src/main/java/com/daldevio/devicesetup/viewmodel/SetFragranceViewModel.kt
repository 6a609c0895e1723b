/*
 * Drives the fragrance step of device setup. handleArguments reads the required fragrance action
 * and an optional skip flag, copies the action into the shared bay state, and may route onward at
 * once. setupLoadingData collects device bays from GetDeviceBaysUseCase and fills that state's
 * per-bay flags and vial URLs, or passes failures to the inherited error handlers.
 * handleContinueClick picks a destination from the inherited nextStep and sends one of three
 * one-shot events, which the screen observes through read-only LiveData.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.LiveData
import com.daldevio.baseui.utility.Event
import com.daldevio.datasources.entity.DataFragranceEntity

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.devicesetup.entity.DeviceSetupStepEnum
import com.daldevio.devicesetup.entity.FragranceActionEnum
import com.daldevio.devicesetup.usecase.GetDeviceBaysUseCase

import kotlinx.coroutines.flow.collectLatest

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber
import unnamed.DiffuserBayConfig as DeviceWithBaysState
import unnamed.LiveEvent
import unnamed.ErrorCodeMapper.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError

@KoinViewModel
class SetFragranceViewModel(application: Application) : DeviceSetupStepViewModel(application), Loggable {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "SetFragranceViewModel"

    private val getDeviceBaysUseCase by inject<GetDeviceBaysUseCase>()
    /**
     * Read from the bundle; when it is true, handleArguments calls handleContinueClick
     * immediately, without user input.
     */
    var skipScreen = false

    /**
     * Overwritten from the arguments. It is mirrored into scentSettings and sent along with the
     * FRAGRANCE_REPLACE route.
     */
    var action = FragranceActionEnum.REPLACE_FIRST
    /**
     * setupLoadingData fills the bayFlags and bayVials maps in this state, keyed by bay type.
     */
    val deviceWithBaysViewModel = DeviceWithBaysState(true, false)

    /**
     * Each LiveEvent stays private and is exposed only as LiveData of Event, so only this class
     * can send these navigation signals.
     */
    private val _showSelectFragrance =
        LiveEvent<Pair<FragranceActionEnum, DeviceSetupStepEnum?>>()
    val showSelectFragrance get() = _showSelectFragrance as LiveData<Event<Pair<FragranceActionEnum, DeviceSetupStepEnum?>>>

    private val _showSelectRoom = LiveEvent<DeviceSetupStepEnum?>()
    val showSelectRoom get() = _showSelectRoom as LiveData<Event<DeviceSetupStepEnum?>>

    private val _onUpdateResultAndContinue = LiveEvent<Unit>()
    val onUpdateResultAndContinue get() = _onUpdateResultAndContinue as LiveData<Event<Unit>>

    override fun handleArguments(arguments: Bundle?) {
        // The parent runs first, so whatever it takes from the bundle is in place before the
        // auto-continue below routes on nextStep.
        super.handleArguments(arguments)
        arguments?.also {
            // The extra is mandatory: if it is absent or of the wrong type, the !! throws a
            // NullPointerException.
            action =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getSerializable(
                        "com.daldevio.android.extra.action", FragranceActionEnum::class.java
                    )!!
                } else {
                    @Suppress("DEPRECATION")
                    (it.getSerializable("com.daldevio.android.extra.action") as? FragranceActionEnum)!!
                }
            deviceWithBaysViewModel.scentSettings.set(action)

            skipScreen = it.getBoolean("com.daldevio.android.extra.no_vial_skip_screen", false)
            if (skipScreen) {
                handleContinueClick()
            }
        }
    }

    fun setupLoadingData(
        deviceId: String,
        fragranceLeftCode: String?,
        fragranceRightCode: String?
    ) {
        taskManager.launch {
            val request = GetDeviceBaysUseCase.DeviceBaysRequest(
                deviceId = deviceId,
                loadFragrances = true,
                firstBayFragranceCode = fragranceLeftCode,
                secondBayFragranceCode = fragranceRightCode,
            )
            // collectLatest cancels the handling of an earlier emission once a newer one arrives.
            // InProgress emissions change nothing.
            getDeviceBaysUseCase.run(request).collectLatest { event ->
                when (event) {
                    is InProgress -> {}
                    is Value -> {
                        for ((bayType, bay) in event.responseValues.bays) {
                            // A bay is flagged only if its fragrance is non-null and is not
                            // UNSET_FRAGRANCE. For example, null gives false, and UNSET_FRAGRANCE
                            // gives false.
                            deviceWithBaysViewModel.bayFlags[bayType] =
                                bay.fragrance.let { it != null && it != DataFragranceEntity.UNSET_FRAGRANCE }
                            // A missing fragrance or a null vial URL is stored as an empty string
                            // rather than null.
                            deviceWithBaysViewModel.bayVials[bayType] = bay.fragrance?.vialUrl ?: ""
                        }
                    }

                    is Fail -> {
                        Timber.w(this@SetFragranceViewModel, "Get device bays error", event.throwable)
                        handleRequestError(event.throwable)
                    }
                }
            }
        }
    }

    /**
     * Errors fall into three tiers. REST errors with structured info go to handleRestErrorInfo.
     * Other REST errors get a mapped message. Anything else passes on the raw message, which may
     * be null.
     */
    private fun handleRequestError(throwable: Throwable) {
        if (isRestError(throwable)) {
            if (hasRestErrorInfo(throwable, resourceProvider)) {
                val errorInfo = getRestErrorInfo(throwable, resourceProvider)
                handleRestErrorInfo(errorInfo)
            } else {
                handleError(getErrorMessage(throwable, resourceProvider))
            }
        } else {
            handleError(throwable.message)
        }
    }

    fun handleContinueClick() {
        when (nextStep) {
            DeviceSetupStepEnum.FRAGRANCE_REPLACE -> {
                _showSelectFragrance.send(
                    Pair(action, nextStep)
                )
            }

            DeviceSetupStepEnum.ROOM_SELECTION -> {
                // The room screen receives TIMEZONE_SELECTION as the step that follows it.
                _showSelectRoom.send(DeviceSetupStepEnum.TIMEZONE_SELECTION)
            }

            DeviceSetupStepEnum.SAVE_AND_FINISH -> {
                // This is final step
                finishScreen()
            }

            DeviceSetupStepEnum.UPDATE_RESULT_AND_RETURN -> {
                _onUpdateResultAndContinue.send(Unit)
            }

            else -> {
                // Any other nextStep, including null, sends INSERT_SECOND, with ROOM_SELECTION as
                // the step after fragrance selection.
                _showSelectFragrance.send(
                    Pair(FragranceActionEnum.INSERT_SECOND, DeviceSetupStepEnum.ROOM_SELECTION)
                )
            }
        }
    }

    /**
     * The override has an empty body, so saving this step writes nothing.
     */
    override fun saveResult() {

    }
}
