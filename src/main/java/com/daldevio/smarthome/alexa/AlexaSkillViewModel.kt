/*
 * Drives the Alexa skill screen: it loads whether the skill is linked, walks through a two-code
 * linking flow, and unlinks. Control starts in handleArguments, which either fetches the status or
 * handles an app link URI that returned to the app with a code. Use-case Flows run under string
 * keys in taskManager, and a call is skipped while a task with the same key is running. Each Flow
 * maps InProgress, Value and Fail onto _uiState, which is exposed read-only as uiState. Linking
 * runs in order: fetchLinkResources saves the resources and moves to ObtainingPuraCode, a Pura
 * code redirect saves that code and moves to ObtainingAlexaCode, and an Alexa code redirect calls
 * linkAlexaSkill; a successful link or unlink reloads the status after 1.5 s, and retry reruns the
 * step recorded in the current state.
 */
package com.daldevio.smarthome.alexa

import android.app.Application
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.daldevio.base.R
import com.daldevio.base.analytics.AlexaSkillAlexaCodeReceived
import com.daldevio.base.analytics.AlexaSkillLinkScreenEvent
import com.daldevio.base.analytics.AlexaSkillLinked
import com.daldevio.base.analytics.AlexaSkillLoaded
import com.daldevio.base.analytics.AlexaSkillLoadingScreenEvent
import com.daldevio.base.analytics.AlexaSkillPuraCodeReceived
import com.daldevio.base.analytics.AlexaSkillUnlinkScreenEvent
import com.daldevio.base.analytics.AlexaSkillUnlinked
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.AlexaSkillLinkingSessionExpiredException
import com.daldevio.datasources.entity.AlexaSkillResourceNotFoundException
import com.daldevio.datasources.entity.InvalidAlexaLinkingStateException
import com.daldevio.rest.exception.BaseRetrofitHttpException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject
import com.daldevio.datasources.entity.AlexaSkillResources
import timber.log.Timber
import com.daldevio.baseui.viewmodel.BaseViewModel
import unnamed.getErrorMessage
import unnamed.isConnectionError

class AlexaSkillViewModel(application: Application) : BaseViewModel(application), Loggable {

    override val fileName: String = "AlexaSkillViewModel"
    override val domain: Domain = Domain.SMARTHOME

    private val statusUseCase by inject<GetAlexaSkillStatusUseCase>()
    private val linkResourcesUseCase by inject<GetAlexaLinkingResourcesUseCase>()
    private val saveAppCodeUseCase by inject<SavePuraAuthCodeUseCase>()
    private val alexaCodeUseCase by inject<GetPuraAuthCodeUseCase>()
    private val alexaAppUrlUseCase by inject<GetAlexaAppUrlUseCase>()
    private val savedAlexaCodeUseCase by inject<GetPuraAuthUrlUseCase>()
    private val saveLinkResourcesUseCase by inject<SaveAlexaResourcesUseCase>()
    private val linkAlexaUseCase by inject<LinkAlexaAccountUseCase>()
    private val clearLinkingUseCase by inject<ClearAlexaLinkingDataUseCase>()
    private val unlinkUseCase by inject<UnlinkAlexaAccountUseCase>()
    private val parseAppLinkUseCase by inject<ParseAlexaAppLinkUriUseCase>()

    /**
     * Starts in Init and becomes SkillLinked or SkillUnlinked once the status call answers. Every
     * writer below goes through update, so coroutines that finish at the same moment replace the
     * value atomically rather than overwriting each other.
     */
    private val _uiState = MutableStateFlow<AlexaSkillUiState>(AlexaSkillUiState.Init())
    val uiState = _uiState.asStateFlow()

    var pendingReset: Boolean = false

    /**
     * Reloads the status after waiting delayInMillis on the IO dispatcher. When clearLinkingData
     * is true, the saved linking data is cleared before the wait. The closing getAlexaSkillStatus
     * call returns at once if a status call is already running, so overlapping resets start only
     * one request. Example: unlinkAlexa and linkAlexaSkill pass 1500, so their COMPLETE or
     * Complete state stays visible for 1.5 s before the status load replaces it with Init.
     */
    fun resetAfterDelay(delayInMillis: Long = 0, clearLinkingData: Boolean = false) {
        Timber.i(this, "Resetting to initial state in $delayInMillis ms")
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            if (clearLinkingData) clearLinkingUseCase.run()
            delay(delayInMillis)
            getAlexaSkillStatus()
        }
    }

    /**
     * Requests the linking resources for the two redirect links. A call made while a task with
     * this key is running returns without doing anything.
     */
    fun fetchLinkResources() {
        if (taskManager.isRunning("com.daldevio.android.call_type.get_alexa_link_resources")) return

        taskManager.launch("com.daldevio.android.call_type.get_alexa_link_resources") {
            val alexaAppUrl = AlexaUtils.ALEXA_REDIRECT_APP_LINK.toString()

            val appUrl = AlexaUtils.PURA_REDIRECT_APP_LINK.toString()

            val requestValues =
                GetAlexaLinkingResourcesUseCase.RequestValues(alexaAppUrl, appUrl)

            linkResourcesUseCase.run(requestValues).collectLatest { resource ->
                when (resource) {
                    is InProgress -> _uiState.update {
                        // This replaces whatever state was current, so when InProgress comes
                        // first, the Fail branch's updateResultState finds a SkillUnlinked state
                        // to copy.
                        AlexaSkillUiState.SkillUnlinked(AlexaLinkWorkflowState.ObtainingResources)
                    }

                    is Value -> handleLinkingResources(resource.responseValues.alexaSkillResources)

                    is Fail -> {
                        Timber.e(
                            this,
                            "Failed to get Alexa linking resources: ${resource.throwable}",
                            resource.throwable
                        )
                        // The ObtainingResources step is kept and only the error is added, so
                        // retry sees ObtainingResources and calls fetchLinkResources again. If the
                        // state is not SkillUnlinked, the update is dropped.
                        _uiState.updateResultState { state ->
                            state.copy(
                                errorData = buildErrorDisplay(
                                    resource.throwable,
                                    "com.daldevio.android.call_type.get_alexa_link_resources"
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Every state change here goes through updateProgressState, so unlink progress, success and
     * failure are written only while the state is SkillLinked.
     */
    fun unlinkAlexa() {
        if (taskManager.isRunning("com.daldevio.android.call_type.unlink_alexa")) return

        taskManager.launch("com.daldevio.android.call_type.unlink_alexa") {
            unlinkUseCase.run().collectLatest { resource ->
                when (resource) {
                    is InProgress -> _uiState.updateProgressState {
                        AlexaSkillUiState.SkillLinked(AlexaUnlinkWorkflowState.IN_PROGRESS)
                    }

                    is Value -> {
                        Timber.i(this, "Alexa skill account successfully unlinked")
                        logEvent(
                            AlexaSkillUnlinked(
                                AlexaSkillUnlinkScreenEvent()
                            )
                        )
                        _uiState.updateProgressState {
                            AlexaSkillUiState.SkillLinked(AlexaUnlinkWorkflowState.COMPLETE)
                        }
                        resetAfterDelay(1500L)
                    }

                    is Fail -> {
                        Timber.e(
                            this,
                            "Failed to unlink Alexa skill account: ${resource.throwable}",
                            resource.throwable
                        )
                        // Marks FAILURE but keeps the SkillLinked type, so retry calls unlinkAlexa
                        // again.
                        _uiState.updateProgressState {
                            it.copy(
                                workflowState = AlexaUnlinkWorkflowState.FAILURE,
                                errorData = buildErrorDisplay(
                                    resource.throwable,
                                    "com.daldevio.android.call_type.unlink_alexa"
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies block only when the current state is SkillLinked. In any other state, the thrown
     * IllegalStateException aborts the update and runCatching discards it, so the state stays as
     * it was and the caller sees no error. Example: an unlink Fail that arrives after the state
     * has become Init changes nothing.
     */
    private fun MutableStateFlow<AlexaSkillUiState>.updateProgressState(
        block: (AlexaSkillUiState.SkillLinked) -> AlexaSkillUiState.SkillLinked
    ) {
        runCatching {
            update { state ->
                if (state !is AlexaSkillUiState.SkillLinked) throw IllegalStateException()
                block(state)
            }
        }
    }

    /**
     * Same guard as updateProgressState, but for SkillUnlinked: link-flow results are written only
     * while the state is SkillUnlinked, and in any other state the change is skipped without an
     * error.
     */
    private fun MutableStateFlow<AlexaSkillUiState>.updateResultState(
        block: (AlexaSkillUiState.SkillUnlinked) -> AlexaSkillUiState.SkillUnlinked
    ) {
        runCatching {
            update { state ->
                if (state !is AlexaSkillUiState.SkillUnlinked) throw IllegalStateException()
                block(state)
            }
        }
    }

    /**
     * Picks the top-level state from the status call: Init while loading, SkillLinked with
     * NOT_STARTED when linked, and SkillUnlinked with NotStarted when not. It uses plain update
     * rather than the guarded helpers, so any earlier state can be replaced.
     */
    fun getAlexaSkillStatus() {
        if (taskManager.isRunning("com.daldevio.android.call_type.get_alexa_link_status")) return

        taskManager.launch("com.daldevio.android.call_type.get_alexa_link_status") {
            statusUseCase.run().collectLatest { resource ->
                when (resource) {
                    is InProgress -> _uiState.update { AlexaSkillUiState.Init() }

                    is Value -> {
                        val isEnabled = resource.responseValues.isAlexaSkillLinked
                        Timber.i(this, "Alexa skill status received. Is linked? $isEnabled")
                        logEvent(
                            AlexaSkillLoaded(
                                isEnabled,
                                AlexaSkillLoadingScreenEvent()
                            )
                        )
                        if (isEnabled) _uiState.update {
                            AlexaSkillUiState.SkillLinked(AlexaUnlinkWorkflowState.NOT_STARTED)
                        }
                        else _uiState.update { AlexaSkillUiState.SkillUnlinked(AlexaLinkWorkflowState.NotStarted) }
                    }

                    is Fail -> {
                        Timber.e(
                            this,
                            "Failed to get Alexa skill status: ${resource.throwable}",
                            resource.throwable
                        )
                        _uiState.update {
                            // Status failures stay in Init, so onTryAgain calls
                            // resetAfterDelay() and fetches the status again.
                            AlexaSkillUiState.Init(
                                errorData = buildErrorDisplay(
                                    resource.throwable,
                                    "com.daldevio.android.call_type.get_alexa_link_status"
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a failure to the title and message to show, or to null for AccessDeniedException.
     * Branches are tested in order and the first match wins. The third argument true is passed
     * only for the invalid-state, missing-resource, IllegalArgumentException and expired-session
     * cases. Example: a BaseRetrofitHttpException with code 500 gets the unable-to-load-Alexa
     * title when callType is the status key, and the unable-to-connect title for any other
     * callType; code 404 falls through to isConnectionError or the generic case.
     */
    private fun buildErrorDisplay(error: Throwable, callType: String? = null): AlexaSkillErrorData? {
        return when {
            error is InvalidAlexaLinkingStateException
                    || error is AlexaSkillResourceNotFoundException
                    || error is IllegalArgumentException -> AlexaSkillErrorData(
                resourceProvider.getString(R.string.error_something_went_wrong),
                resourceProvider.getString(R.string.fatal_error_default_message),
                true
            )

            error is AlexaSkillLinkingSessionExpiredException -> AlexaSkillErrorData(
                resourceProvider.getString(R.string.fatal_error_session_expired_title),
                resourceProvider.getString(R.string.fatal_error_session_expired_message),
                true
            )

            error is AlexaServerErrorException -> AlexaSkillErrorData(
                resourceProvider.getString(R.string.api_error_server_error_title),
                resourceProvider.getString(R.string.api_error_server_error_message)
            )

            error is UnableToConnectToAlexaException
                    || (error is BaseRetrofitHttpException && error.code == 500)
            -> AlexaSkillErrorData(
                if (callType == "com.daldevio.android.call_type.get_alexa_link_status") resourceProvider.getString(
                    R.string.api_error_unable_to_load_alexa_title
                )
                else resourceProvider.getString(R.string.api_error_unable_to_connect_title),
                resourceProvider.getString(R.string.api_error_unable_to_connect_message)
            )

            error is AccessDeniedException -> null
            // Connection errors take their message from getErrorMessage, which builds it from the
            // throwable and resourceProvider.
            isConnectionError(error) -> AlexaSkillErrorData(
                resourceProvider.getString(R.string.global_oh_no),
                getErrorMessage(error, resourceProvider)
            )

            else -> AlexaSkillErrorData(
                resourceProvider.getString(R.string.global_uh_oh),
                error.message
                    ?: resourceProvider.getString(R.string.error_something_went_wrong_try_again)
            )
        }
    }

    /**
     * Finishes the resources step. It chooses the Alexa URL that suits this device, saves the auth
     * URL, Alexa URL and state, then moves to ObtainingPuraCode carrying the auth URL.
     */
    private fun handleLinkingResources(alexaSkillResources: AlexaSkillResources) {
        Timber.i(this, "Alexa Skill linking resources received")

        val inAppUrl = alexaSkillResources.alexaAppUrl
        val webAppUrl = alexaSkillResources.alexaWebUrl
        val appAuthUrl = alexaSkillResources.puraAuthUrl
        // This state value is saved alongside the URLs; a later redirect carries a state value,
        // which linkAlexaSkill sends as stateToValidate.
        val state = alexaSkillResources.state

        // Use the in-app URL when the Alexa app is supported, else the web URL
        val alexaAppUrl = if (AlexaUtils.isAlexaAppToAppSupported(context = getApplication()))
            inAppUrl
        else
            webAppUrl

        val requestValues =
            SaveAlexaResourcesUseCase.RequestValues(appAuthUrl, alexaAppUrl, state)

        Timber.i(this, "Saving Alexa linking resources and updating state")
        saveLinkResourcesUseCase.run(requestValues)

        // The block ignores the current state and builds a fresh one, but the update applies only
        // while the current state is SkillUnlinked, which the InProgress emission set.
        _uiState.updateResultState { AlexaSkillUiState.SkillUnlinked(AlexaLinkWorkflowState.ObtainingPuraCode(appAuthUrl)) }
    }

    /**
     * Runs directly on the caller, not in a taskManager launch. The URI is parsed once into a code
     * and a state, and the redirect type then decides the step: a Pura code is saved and the flow
     * moves to ObtainingAlexaCode, an Alexa code starts linkAlexaSkill, and any other link changes
     * nothing.
     */
    private fun handleAppLinkUri(appLinkUri: Uri) {
        try {
            Timber.i(this, "Parsing App link URI")
            val appUri = parseAppLinkUseCase.run(
                ParseAlexaAppLinkUriUseCase.RequestValues(appLinkUri)
            ).alexaSkillCodeResponse

            return when {
                // Received app auth code
                AlexaUtils.isPuraCodeRedirect(appLinkUri) -> {
                    Timber.i(this, "App link contains Acme auth code")
                    logEvent(
                        AlexaSkillPuraCodeReceived(
                            AlexaSkillLinkScreenEvent()
                        )
                    )
                    saveAppCodeUseCase.run(
                        SavePuraAuthCodeUseCase.RequestValues(appUri.code, appUri.state)
                    )

                    Timber.i(this, "Acme auth code saved")
                    // Fetches the Alexa URL that the ObtainingAlexaCode step carries.
                    val alexaAppUrl = alexaAppUrlUseCase.run().alexaAppUrl

                    _uiState.update {
                        AlexaSkillUiState.SkillUnlinked(AlexaLinkWorkflowState.ObtainingAlexaCode(alexaAppUrl))
                    }
                }

                //Received Alexa Auth Code
                AlexaUtils.isAlexaCodeRedirect(appLinkUri) -> {
                    Timber.i(this, "App link contains Alexa auth code")
                    logEvent(
                        AlexaSkillAlexaCodeReceived(
                            AlexaSkillLinkScreenEvent()
                        )
                    )
                    linkAlexaSkill(appUri.code, appUri.state)
                }

                else -> {}
            }
        } catch (ex: Exception) {
            Timber.e(this, "App link URI handling error", ex)

            // An IllegalArgumentException abandons the link and reloads the status. Every other
            // exception keeps the user on the step the link belonged to, through
            // handleAppLinkError.
            if (ex is IllegalArgumentException) getAlexaSkillStatus()
            else handleAppLinkError(appLinkUri, ex)
        }
    }

    /**
     * Rebuilds a SkillUnlinked state that points back at the step whose redirect failed, with the
     * mapped error attached. Example: a failure on a Pura code link yields ObtainingPuraCode with
     * the saved auth URL, so retry re-emits that step with the same URL. AccessDeniedException
     * yields NotStarted and, because buildErrorDisplay returns null for it, no error.
     */
    private fun handleAppLinkError(appLinkUri: Uri, ex: Exception) {
        val errorData = buildErrorDisplay(ex)
        Timber.e(this, "App link error data $errorData")

        // Computed outside the try block, so the fallback in the catch can still choose the right
        // step.
        val appCodeUri = AlexaUtils.isPuraCodeRedirect(appLinkUri)

        // Return to previous state when error occurs while parsing uri (app or Alexa auth code)
        val authState = try {
            Timber.e(this, "Error while parsing response uri - $appLinkUri", ex)

            // Return to the not started state on access denied
            if (ex is AccessDeniedException) AlexaLinkWorkflowState.NotStarted
            else {
                when {
                    appCodeUri -> {
                        val appUrl =
                            savedAlexaCodeUseCase.run().puraAuthUrl
                        AlexaLinkWorkflowState.ObtainingPuraCode(appUrl)
                    }

                    else -> {
                        val alexaUrl = alexaAppUrlUseCase.run().alexaAppUrl
                        AlexaLinkWorkflowState.ObtainingAlexaCode(alexaUrl)
                    }
                }
            }
        } catch (savedDataEx: Exception) {
            // If the saved URL cannot be read, the step is still chosen from the link type, with
            // an empty URL in place of the saved one.
            Timber.e(this, "Error while obtaining saved data", savedDataEx)
            if (appCodeUri) AlexaLinkWorkflowState.ObtainingPuraCode("")
            else AlexaLinkWorkflowState.ObtainingAlexaCode("")
        }

        _uiState.update {
            AlexaSkillUiState.SkillUnlinked(workflowState = authState, errorData = errorData)
        }
    }

    /**
     * Performs the final link under its own task key. It sends the Alexa code and state from the
     * redirect, the saved Pura code, and both redirect links.
     */
    private fun linkAlexaSkill(alexaAuthCode: String, stateToValidate: String) {
        if (taskManager.isRunning("com.daldevio.android.call_type.link_alexa")) return

        taskManager.launch("com.daldevio.android.call_type.link_alexa") {
            try {
                // The app auth code saved earlier is required. If reading it throws, the catch
                // below handles it and shows the error, moving to the Linking step if the state
                // is not yet SkillUnlinked.
                val appAuthCode = alexaCodeUseCase.run().puraAuthCode
                val requestValues = LinkAlexaAccountUseCase.RequestValues(
                    puraAuthCode = appAuthCode,
                    alexaAuthCode = alexaAuthCode,
                    stateToValidate = stateToValidate,
                    alexaRedirectURI = AlexaUtils.ALEXA_REDIRECT_APP_LINK.toString(),
                    puraRedirectURI = AlexaUtils.PURA_REDIRECT_APP_LINK.toString(),
                )

                linkAlexaUseCase.run(requestValues).collectLatest { resource ->
                    when (resource) {
                        is InProgress -> _uiState.update {
                            // Entering Linking replaces any earlier state and stores the code and
                            // state, so the result branches below find a SkillUnlinked state to
                            // update, and retry can call this method again with the same values.
                            AlexaSkillUiState.SkillUnlinked(
                                AlexaLinkWorkflowState.Linking(
                                    alexaAuthCode,
                                    stateToValidate
                                )
                            )
                        }

                        is Value -> {
                            Timber.i(this, "Alexa skill account successfully linked")
                            logEvent(
                                AlexaSkillLinked(
                                    AlexaSkillLinkScreenEvent()
                                )
                            )
                            _uiState.updateResultState { it.copy(workflowState = AlexaLinkWorkflowState.Complete) }
                            resetAfterDelay(1500L)
                        }

                        is Fail -> {
                            Timber.e(
                                this,
                                "Failed to link Alexa skill account: ${resource.throwable}",
                                resource.throwable
                            )
                            // Keeps the Linking step with its code and state and only adds the
                            // error, so retry calls linkAlexaSkill with the same values.
                            _uiState.updateResultState {
                                it.copy(
                                    errorData = buildErrorDisplay(
                                        resource.throwable,
                                        "com.daldevio.android.call_type.link_alexa"
                                    )
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(this, "Failed to link Alexa skill account: $e", e)
                _uiState.update { state ->
                    (state as? AlexaSkillUiState.SkillUnlinked ?: AlexaSkillUiState.SkillUnlinked(
                        AlexaLinkWorkflowState.Linking(alexaAuthCode, stateToValidate)
                    )).copy(errorData = buildErrorDisplay(e, "com.daldevio.android.call_type.link_alexa"))
                }
            }
        }
    }

    /**
     * Reads the navigation arguments. On API 33 and later it uses the typed getParcelable; below
     * that it uses the deprecated call with a safe cast. A missing bundle, a missing key or a
     * wrong type all end in the run block, which loads the status. Args with a null appLinkUri
     * also load the status, while a non-null URI is handled as a redirect back into the linking
     * flow.
     */
    override fun handleArguments(arguments: Bundle?) {
        arguments
            ?.let { bundle ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable("com.daldevio.android.key.bundle_args", AlexaDestination.AlexaSkillArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? AlexaDestination.AlexaSkillArgs
                }
            }
            ?.let { bundleArgs ->
                val appUri = bundleArgs.appLinkUri

                if (appUri == null) {
                    Timber.i(this, "App link URI is null")
                    getAlexaSkillStatus()
                } else {
                    Timber.i(this, "App link URI received")
                    handleAppLinkUri(appLinkUri = appUri)
                }

            } ?: run { getAlexaSkillStatus() }
    }

    /**
     * Reruns the step held in the given state. Init reloads the status with no delay, and
     * SkillLinked reruns the unlink whatever its workflow state. For SkillUnlinked,
     * ObtainingResources refetches, Linking relinks with the stored code and state, and NotStarted
     * or Complete do nothing.
     */
    fun retry(uiState: AlexaSkillUiState) {
        Timber.i(this, "On try again event with state $uiState")

        when (uiState) {
            is AlexaSkillUiState.Init -> resetAfterDelay()
            is AlexaSkillUiState.SkillLinked -> unlinkAlexa()
            is AlexaSkillUiState.SkillUnlinked -> {
                when (val workflowState = uiState.workflowState) {
                    is AlexaLinkWorkflowState.ObtainingResources -> fetchLinkResources()
                    is AlexaLinkWorkflowState.ObtainingPuraCode -> {
                        // The two code steps call no use case: each re-emits the same step with
                        // its URL, built without an errorData argument.
                        this._uiState.update {
                            AlexaSkillUiState.SkillUnlinked(
                                AlexaLinkWorkflowState.ObtainingPuraCode(
                                    workflowState.puraAuthUrl
                                )
                            )
                        }
                    }

                    is AlexaLinkWorkflowState.ObtainingAlexaCode -> this._uiState.update {
                        AlexaSkillUiState.SkillUnlinked(
                            AlexaLinkWorkflowState.ObtainingAlexaCode(
                                workflowState.alexaAppUrl
                            )
                        )
                    }

                    is AlexaLinkWorkflowState.Linking -> linkAlexaSkill(
                        workflowState.alexaAuthCode,
                        workflowState.stateToValidate
                    )

                    else -> {}
                }
            }
        }
    }
}
