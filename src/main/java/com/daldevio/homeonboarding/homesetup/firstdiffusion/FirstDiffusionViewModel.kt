/*
 * Starts a one-time timed diffusion on a diffuser during home setup and exposes the outcome
 * through two state flows. tryTriggerFirstTimerDiffusion runs on the IO dispatcher through
 * taskManager. It reads the diffuser once and picks the first non-empty bay, checking the first
 * bay before the second. It then builds a timer that starts now and lasts a remotely configured
 * number of hours, and sends it through the tune-timer use case. Each state that request emits
 * updates firstTimerRequestState, success also fills firstDiffusionEventData, and both success and
 * failure log an analytics event.
 */
package com.daldevio.homeonboarding.homesetup.firstdiffusion

import android.app.Application
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.StartTimerFailed
import com.daldevio.base.analytics.StartTimerSucceeded
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.TimerConflictException
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase
import com.daldevio.datasources.usecase.TuneTimerWifiUseCase
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import org.koin.core.annotation.Single
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.FirstDiffusionEventData

@Single
class FirstDiffusionViewModel(application: Application) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.DEVICECONTROL
    override val fileName: String = "FirstDiffusionViewModel"

    // Use cases
    private val tuneTimerUseCase: TuneTimerWifiUseCase by inject()
    private val observeDiffuserUseCase: ObserveDiffuserUseCase by inject()

    /**
     * Starts as Loading. It becomes Idle when there is no eligible bay or on a failure that is not
     * a conflict, Conflict on TimerConflictException, and Started once the timer request yields a
     * Value.
     */
    private val _firstTimerRequestState =
        MutableStateFlow<FirstTimerRequestState>(value = FirstTimerRequestState.Loading)
    val firstTimerRequestState = _firstTimerRequestState.asStateFlow()

    /**
     * Null until a timer starts; a new request does not clear it, only
     * resetFirstDiffusionEventData does.
     */
    private val _firstDiffusionEventData = MutableStateFlow<FirstDiffusionEventData?>(value = null)
    val firstDiffusionEventData = _firstDiffusionEventData.asStateFlow()

    private fun buildDiffuserTimer(
        timerDuration: Int,
        homeDiffuser: HomeDiffuser,
        selectedBay: DiffuserBayType
    ): DiffuserTimer {
        // The timer reuses the chosen bay's stored intensity instead of picking a new one.
        val fragranceIntensity = homeDiffuser.getBayIntensity(selectedBay)

        // Hours are turned into seconds to match the epoch-second start time, so a duration of 2
        // gives 7200, and a start of 1,000,000 gives an endTime of 1,007,200.
        val timerDurationSeconds = timerDuration.hours.inWholeSeconds
        // Integer division drops the sub-second part, so both ends of the timer are whole epoch
        // seconds.
        val currentTimeSeconds =
            System.currentTimeMillis() / 1000 // Convert milliseconds to seconds
        return DiffuserTimer(
            startTime = currentTimeSeconds,
            endTime = currentTimeSeconds + timerDurationSeconds,
            bayType = selectedBay,
            fragranceIntensity = fragranceIntensity
        )
    }

    /**
     * When both bays are filled, the first bay wins. A missing key or an empty bay falls through
     * to the next check, and NONE tells the caller there is nothing to diffuse.
     */
    private fun getBayEligibleForFirstDiffusionEvent(bays: Map<DiffuserBayType, HomeDiffuserBay>): DiffuserBayType {
        val firstBay = bays[DiffuserBayType.FIRST_BAY]
        if (firstBay != null && !firstBay.isEmpty()) {
            return DiffuserBayType.FIRST_BAY
        }

        val secondBay = bays[DiffuserBayType.SECOND_BAY]
        if (secondBay != null && !secondBay.isEmpty()) {
            return DiffuserBayType.SECOND_BAY
        }

        return DiffuserBayType.NONE
    }

    /**
     * Obtains the diffuser to get the initial state.
     * @return the obtained HomeDiffuser, or a placeholder HomeDiffuser if it can't be obtained
     */
    private suspend fun getInitialDiffuserInfo(diffuserId: String): HomeDiffuser {
        return try {
            val request = ObserveDiffuserUseCase.DiffuserRequest(diffuserId = diffuserId)
            // first suspends until the flow yields a Value or a Fail and skips other states. A
            // Fail is rethrown so the catch below returns the offline placeholder. A Value without
            // a diffuser also ends in the placeholder through the elvis branch.
            observeDiffuserUseCase.run(request).first {
                when (it) {
                    is Value -> true
                    is Fail -> throw it.throwable
                    else -> false
                }
            }.let { result ->
                ((result as? Value)?.responseValues as ObserveDiffuserUseCase.DiffuserResponse?)?.diffuser
            } ?: HomeDiffuser(
                diffuserId = diffuserId,
                diffuserName = DiffuserNameData(name = EmojiString("")),
                isOnline = false
            )
        } catch (exception: java.lang.Exception) {
            // The error is logged and swallowed, so the caller always gets a diffuser to work with
            // and does not have to handle an exception.
            Timber.e(this, "Failed to obtain diffuser", exception)
            HomeDiffuser(
                diffuserId = diffuserId,
                diffuserName = DiffuserNameData(name = EmojiString("")),
                isOnline = false
            )
        }
    }

    fun resetFirstDiffusionEventData() {
        _firstDiffusionEventData.value = null
    }

    // Entry point to trigger diffusion event
    fun tryTriggerFirstTimerDiffusion(diffuserId: String) {
        taskManager.executeSafely(
            callType = "com.daldevio.android.call_type.start_first_diffusion_timer",
            coroutineDispatcher = LocalDispatchers.IO
        ) {
            // Resetting to Loading on every call keeps a Started, Idle or Conflict result from a
            // previous call from showing while this one runs.
            _firstTimerRequestState.value = FirstTimerRequestState.Loading

            val diffuser = getInitialDiffuserInfo(diffuserId)

            // Do we have an eligible bay?
            val diffuserBayType = getBayEligibleForFirstDiffusionEvent(diffuser.bays)
            if (diffuserBayType == DiffuserBayType.NONE) {
                // Idle clears the loading state, since no timer will be sent.
                _firstTimerRequestState.value = FirstTimerRequestState.Idle
                return@executeSafely
            }

            // Make sure we have the selected bay's data
            val diffuserBay = diffuser.bays[diffuserBayType]
            // This check makes diffuserBay non-null for the event data and the fragrance code used
            // below.
            if (diffuserBay == null) {
                return@executeSafely
            }

            // The flag is read on every call, so the latest remote value in hours is used for both
            // the timer and the event data.
            val timerDurationHours = FeatureFlags.Remote.firstDiffusionDuration
            val timer = buildDiffuserTimer(
                timerDuration = timerDurationHours,
                homeDiffuser = diffuser,
                selectedBay = diffuserBayType
            )

            val request =
                TuneTimerWifiUseCase.TuneTimerRequest(diffuser.diffuserId, timer, false)
            // Each emitted request state is mapped onto the state flows as it arrives. The block
            // ends when the use case's flow completes.
            tuneTimerUseCase.run(request).collectLatest { state ->
                when (state) {
                    is InProgress -> {
                        _firstTimerRequestState.value = FirstTimerRequestState.Loading
                    }

                    is Fail -> {
                        val throwable = state.throwable
                        // A conflict gets its own state so observers can tell it apart from other
                        // failures, which all map to Idle.
                        if (throwable is TimerConflictException) {
                            _firstTimerRequestState.value = FirstTimerRequestState.Conflict
                        } else {
                            _firstTimerRequestState.value = FirstTimerRequestState.Idle
                        }
                        logEvent(
                            StartTimerFailed(
                                bayType = diffuserBayType.toAnalyticsEvent(),
                                deviceId = diffuser.diffuserId,
                                flow = AnalyticsAppFlow.ONE_TIME_DIFFUSION
                            )
                        )
                    }

                    is Value -> {
                        // Started is set before the event data, so a collector of both flows can
                        // see Started while the event data is still null or still holds an earlier
                        // value.
                        _firstTimerRequestState.value = FirstTimerRequestState.Started
                        _firstDiffusionEventData.value = FirstDiffusionEventData(
                            diffuserId = diffuser.diffuserId,
                            selectedBay = Pair(diffuserBayType, diffuserBay),
                            diffuserModel = diffuser.diffuserModel,
                            timerDuration = timerDurationHours
                        )

                        // The analytics event gets an empty fragrance code when the bay has no raw
                        // code.
                        logEvent(
                            StartTimerSucceeded(
                                bayType = diffuserBayType.toAnalyticsEvent(),
                                deviceId = diffuser.diffuserId,
                                flow = AnalyticsAppFlow.ONE_TIME_DIFFUSION,
                                fragranceCode = diffuserBay.rawFragranceCode ?: ""
                            )
                        )
                    }
                }
            }
        }
    }
}
