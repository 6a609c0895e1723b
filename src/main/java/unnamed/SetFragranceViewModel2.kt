/*
 * Runs the fragrance step of device setup. restoreState reads the chosen action from the
 * arguments, and loadDeviceBays fills the shared bay state from the bays use case.
 * dispatchNavigation then turns the inherited nextStep into a post on one of its LiveData events,
 * or into a call to finish(). restoreState should run before navigation, because it sets the
 * action that replace events carry. Load failures are logged, shown through showError and tracked.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.LiveData
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.Value
import org.koin.core.component.inject
import timber.log.Timber

class SetFragranceViewModel2(
    application: Application
) : NextStepViewModel(application), Loggable {

    private val useCase: DiffuserBaysUseCase by inject()
    private val settingsService: DeviceSetupUseCase by inject()
    private val preferences: Preferences by inject()

    override val domain = Domain.DEVICESETUP
    override val fileName = "SetFragranceViewModel"

    /**
     * Starts with bay settings marked as changed and AP selection off. loadDeviceBays later fills
     * its per-position flags and vial URLs.
     */
    val state = DiffuserBayConfig(areBaySettingsChanged = true, isApSelectionEnabled = false)
    var noVialSkipScreen = false
        private set
    /**
     * Stays REPLACE_FIRST until restoreState overwrites it from the arguments.
     */
    var action = FragranceAction.REPLACE_FIRST
        private set

    private val _replaceEvent = EventLiveData<Pair<FragranceAction, NextStep>>()
    val replaceEvent: LiveData<Pair<FragranceAction, NextStep>> = _replaceEvent

    private val _roomEvent = EventLiveData<NextStep>()
    val roomEvent: LiveData<NextStep> = _roomEvent

    private val _fragranceSwapSurveyEvent = EventLiveData<Unit>()
    val fragranceSwapSurveyEvent: LiveData<Unit> = _fragranceSwapSurveyEvent

    private val _resultEvent = EventLiveData<Unit>()
    val resultEvent: LiveData<Unit> = _resultEvent

    override fun restoreState(arguments: Bundle?) {
        super.restoreState(arguments)
        arguments?.run {
            // The typed getSerializable overload only exists from API 33 on
            val serializable = if (Build.VERSION.SDK_INT >= 33) {
                getSerializable("com.daldevio.android.extra.action", FragranceAction::class.java)
            } else {
                getSerializable("com.daldevio.android.extra.action") as? FragranceAction
            }
            // A Bundle without this extra, or with a value of another type, makes the !! throw.
            // Any non-null arguments must therefore carry the action.
            action = serializable!!
            state.scentSettings.set(action)
            noVialSkipScreen = getBoolean("com.daldevio.android.extra.no_vial_skip_screen", false)
            // With the skip flag set, navigation runs straight from restore. isSwappingFragrance
            // is false, so the survey branch cannot fire.
            if (noVialSkipScreen) {
                dispatchNavigation(isSwappingFragrance = false)
            }
        }
    }

    fun loadDeviceBays(deviceId: String, fragranceLeftCode: String?, fragranceRightCode: String?) {
        taskManager.launch {
            val request = DiffuserBaysUseCase.BayRequest(deviceId, wait = true, fragranceLeftCode, fragranceRightCode)
            // InProgress emissions are ignored. Only a Value updates state, and only a Fail
            // reports an error.
            useCase.run(request).collect {
                when (it) {
                    is InProgress -> {}
                    is Value -> {
                        val response = it.responseValues as DiffuserBaysUseCase.BayResponse
                        response.bays.forEach { (position, bay) ->
                            val fragrance = bay.fragrance
                            // A bay counts as filled only when it has a fragrance whose id is set.
                            // A bay with no fragrance gets false and an empty vial URL.
                            state.bayFlags[position] = fragrance?.isIdSet() ?: false
                            state.bayVials[position] = fragrance?.vialUrl ?: ""
                        }

                        // Tracked once, after every bay in the response has been written.
                        trackAttribute("data_loaded", true)
                    }
                    is Fail -> {
                        it.throwable.run {
                            Timber.w(this@SetFragranceViewModel2, "Get device bays error", this)
                            showError(it.throwable)
                            // The tracked detail is the exception's simple class name and its
                            // message, for example "IOException - timeout".
                            trackError("B214", "${it.throwable::class.java.simpleName} - ${it.throwable.message}")
                        }
                    }

                }
            }
        }
    }

    /**
     * Persists the opt-out, so the survey check at SAVE_AND_FINISH is false from then on.
     */
    fun disableFragranceSurvey() {
        preferences.setFragranceSurveyEnabled(false)
    }

    fun dispatchNavigation(isSwappingFragrance: Boolean) {
        // Any step not listed falls to the else branch, which posts INSERT_SECOND paired with
        // ROOM_SELECTION.
        when (nextStep) {
            NextStep.FRAGRANCE_REPLACE -> _replaceEvent.post(action to nextStep)
            // Posts TIMEZONE_SELECTION, not ROOM_SELECTION, as the step the observer receives.
            NextStep.ROOM_SELECTION -> _roomEvent.postValue(NextStep.TIMEZONE_SELECTION)
            NextStep.SAVE_AND_FINISH -> {
                // All three conditions must hold: the caller is swapping, the remote flag is on,
                // and the stored preference is on. Otherwise the flow finishes.
                val isSurveyEnabledForRoutine = isSwappingFragrance &&
                    FeatureFlags.Remote.isFragranceSwapSurveyEnabled() && preferences.isFragranceSurveyEnabled()
                if (isSurveyEnabledForRoutine) _fragranceSwapSurveyEvent.emit()
                else finish()
            }

            NextStep.UPDATE_RESULT_AND_RETURN -> _resultEvent.emit()
            else -> _replaceEvent.postValue(FragranceAction.INSERT_SECOND to NextStep.ROOM_SELECTION)
        }
    }

    private fun showError(throwable: Throwable) {
        // Connection errors are handled by RestErrorMapper, which either posts an error dialog or
        // posts a mapped message. Any other throwable posts its own message.
        if (RestErrorMapper.isConnectionError(throwable)) {
            if (RestErrorMapper.isSilentError(throwable, resourceProvider)) {
                val errorInfo = RestErrorMapper.createErrorDialogInfo(throwable, resourceProvider)
                postRestErrorDialog(errorInfo)
            } else {
                val silentErrorMessage = RestErrorMapper.getErrorMessage(throwable, resourceProvider)
                postOrGenericError(silentErrorMessage)
            }
        } else {
            postOrGenericError(throwable.message)
        }
    }
}
