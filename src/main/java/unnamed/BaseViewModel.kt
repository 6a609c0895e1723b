/*
 * Base Android view model that turns UI requests (toasts, titled messages, bottom sheets, REST
 * error dialogs, loading) into LiveData and StateFlow streams that a screen observes, and forwards
 * analytics calls to an injected repository. String messages and string resource ids are posted
 * separately but merge into mediatorLive, where resource ids are resolved to text through the
 * injected ResourceProvider. Screen state is exposed read-only through screenState. A nested
 * SharedState object holds one flag that every instance sees. Work registered with taskManager is
 * disposed when the view model is cleared.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.entities.RestErrorDialogInfo
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.v
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.TaskManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

abstract class BaseViewModel(application: Application) : AndroidViewModel(application), Observable, KoinComponent, ScreenStateHolder, Loggable {

    override val domain = Domain.BASEUI
    override val fileName = "BaseViewModel"

    val contentKey = MutableStringState("content")

    /**
     * screenState below is bound to the flow held here at construction, so assigning a new flow to
     * this var later does not change what screenState emits; update the value of the existing flow
     * instead.
     */
    var scopeFlow: MutableStateFlow<ScreenState> =
        MutableStateFlow(ScreenState.of(ScreenData.initial()))

    override val screenState: StateFlow<ScreenState> = scopeFlow

    val taskManager: TaskManager = TaskManager()

    /**
     * Both are resolved lazily from Koin on first use, so the Koin graph must be started before
     * the first analytics call or string resolution.
     */
    private val analyticsRepository: AnalyticsRepository by inject()
    private val resourceProvider: ResourceProvider by inject()

    @Transient
    private var changeCallbacks: PropertyChangeRegistry? = null

    val messageEvent = MutableLiveData<MessageInfo<String>>()
    val messageResEvent = MutableLiveData<MessageInfo<Int>>()
    /**
     * Merges messageEvent and messageResEvent into one text stream; as a MediatorLiveData it
     * observes its sources only while mediatorLive itself has an active observer.
     */
    private val mediator = MediatorLiveData<MessageInfo<String>>()
    val mediatorLive: LiveData<MessageInfo<String>> = mediator
    val titleMessageEvent = MutableLiveData<MessageInfo<Pair<String, String>>>()
    val titleMessageLive: LiveData<MessageInfo<Pair<String, String>>> = titleMessageEvent
    val errorDialogEvent = MutableLiveData<MessageInfo<RestErrorDialogInfo>>()
    val errorDialogLive: LiveData<MessageInfo<RestErrorDialogInfo>> = errorDialogEvent

    val loadingEvent = MutableLiveData<MessageInfo<Boolean>>()
    val loadingLive: LiveData<MessageInfo<Boolean>> = loadingEvent

    val bottomSheetEvent = MutableLiveData<MessageInfo<BottomSheetInfoMessageData>?>(null)
    val bottomSheetLive: LiveData<MessageInfo<BottomSheetInfoMessageData>?> = bottomSheetEvent

    private val loadingState = MutableStateFlow(false)
    val loadingFlow: StateFlow<Boolean> = loadingState.asStateFlow()

    /**
     * As a Kotlin object, it holds a single flag for every BaseViewModel instance and subclass in
     * the process. The flag starts as true, and a change through disableSharedFlag or
     * enableSharedFlag is seen by all their sharedScope values.
     */
    object SharedState
    {
        private val flagState = MutableStateFlow(true)
        private val scope: StateFlow<Boolean> = flagState

        fun getScope(): StateFlow<Boolean>
        {
            return scope
        }
        fun setFlag(enabled: Boolean) {
            flagState.value = enabled
        }
    }

    val sharedScope = SharedState.getScope()

    init
    {
        // String events are forwarded as the same MessageInfo instance, so whether their content
        // counts as handled is left to whoever reads mediatorLive.
        mediator.addSource(messageEvent) { forwardMessage(mediator, it) }
        mediator.addSource(messageResEvent) { forwardResource(mediator, it) }
    }

    /**
     * Hook for subclasses to restore from a saved Bundle, which may be null; the base version does
     * nothing.
     */
    open fun restoreState(bundle: Bundle?)
    {
        // To be overridden in subclass
    }

    fun disableSharedFlag()
    {
        SharedState.setFlag(false)
    }
    fun enableSharedFlag()
    {
        SharedState.setFlag(true)
    }

    fun postLoadingEvent()
    {
        // postValue lets this run off the main thread, and several posts made before the main
        // thread runs collapse into the last one. Only loadingEvent is set here; loadingFlow stays
        // unchanged.
        loadingEvent.postValue(MessageInfo(true))
    }
    override fun onCleared()
    {
        // Pending work held by taskManager is disposed before the base class finishes clearing.
        Timber.v(this, javaClass.simpleName)
        taskManager.disposeAll()
        super.onCleared()
    }

    fun postMessage(message: String) {
        messageEvent.postEvent(message)
    }

    fun postToastRes(@StringRes message: Int) {
        messageResEvent.postEvent(message)
    }

    fun postBottomSheet(data: BottomSheetInfoMessageData) {
        bottomSheetEvent.postEvent(data)
    }

    fun postBottomSheetMessage(message: String) {
        bottomSheetEvent.postEvent(BottomSheetInfoMessageData(message = message))
    }

    fun postBottomSheetRes(@StringRes message: Int) {
        // Resolves the text now, so the bottom sheet event carries a String rather than an id; the
        // text is passed as the message argument.
        val messageText = resourceProvider.getString(message)
        bottomSheetEvent.postEvent(BottomSheetInfoMessageData(messageText))
    }

    fun postTitleMessageEvent(title: String, subtitle: String) {
        titleMessageEvent.postEvent(title to subtitle)
    }

    fun postTitleResources(@StringRes title: Int, @StringRes subtitle: Int) {
        postTitleMessageEvent(resolveString(title), resolveString(subtitle))
    }

    fun logAnalyticsEvent(event: AnalyticsEvent) {
        analyticsRepository.logEvent(event)
    }

    fun showDiffuserOfflineDialog(deviceTitleRes: Int) {
        // The resolved device name is substituted into the formatted offline message, and the
        // sheet also gets a title, a close action and a Wi-Fi-off icon.
        val deviceName = resourceProvider.getString(deviceTitleRes)

        postBottomSheet(
            BottomSheetInfoMessageData(
                message = resourceProvider.getString(StringIds.diffuser_offline_message, deviceName),
                title = resourceProvider.getString(StringIds.diffuser_offline_title),
                positiveActionText = resourceProvider.getString(R.string.global_close),
                startIcon = DrawableIds.ic_wifi_off
            )
        )
    }

    fun logScreenEvent(screenEvent: ScreenEvent) {
        analyticsRepository.logScreen(screenEvent)
    }

    fun postRestErrorDialog(restErrorDialogInfo: RestErrorDialogInfo) {
        errorDialogEvent.postEvent(restErrorDialogInfo)
    }

    fun showLoading() {
        // Retries compareAndSet until it succeeds, so on return loadingFlow is true whatever it
        // held before. Calls do not nest: a single hideLoading clears any number of showLoading
        // calls.
        do {
            val value = loadingState.value
        } while (!loadingState.compareAndSet(value, true))
    }

    fun hideLoading() {
        do {
            val value = loadingState.value
        } while (!loadingState.compareAndSet(value, false))
    }

    fun postOrGenericError(errorText: String?) {
        // A null text falls back to the generic error string resource. It is sent through
        // messageResEvent and resolved in mediatorLive. The two bottom sheet methods below apply
        // the same fallback.
        if (errorText != null)
            postMessage(errorText)
        else
            postToastRes(R.string.error_something_went_wrong)
    }

    fun postBottomSheetError(errorText: String?) {
        if (errorText != null)
            postBottomSheetMessage(errorText)
        else
            postBottomSheetRes(R.string.error_something_went_wrong)
    }

    fun postErrorResource(@StringRes errorResource: Int?) {
        if (errorResource != null)
            postBottomSheetRes(errorResource)
        else
            postBottomSheetRes(R.string.error_something_went_wrong)
    }

    @Synchronized
    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        // The registry is created on first registration, and @Synchronized keeps the null check
        // and creation from racing with another registering or removing thread.
        if (changeCallbacks == null)
            changeCallbacks = PropertyChangeRegistry().apply { add(callback) }

        changeCallbacks!!.add(callback)
    }

    @Synchronized
    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        changeCallbacks?.remove(callback)
    }

    fun postMessageRes(@StringRes message: Int) {
        postToastRes(message)
    }

    fun postTitleMessageRes(@StringRes title: Int, @StringRes message: Int) {
        postTitleResources(title, message)
    }

    fun postTitleMessage(title: String, message: String) {
        postTitleMessageEvent(title, message)
    }

    fun resolveString(res: Int) = resourceProvider.getString(res)
    fun resolveStringWithArg(res: Int, arg: String) = resourceProvider.getString(res, arg)

    private fun forwardMessage(mediator: MediatorLiveData<MessageInfo<String>>, event: MessageInfo<String>) {
        mediator.value = event
    }

    // Resolves a posted string resource id into a text event
    private fun forwardResource(mediator: MediatorLiveData<MessageInfo<String>>, event: MessageInfo<Int>) {
        // Only a non-null result from getContentIfNotHandled is resolved to text and emitted; a
        // null result forwards nothing.
        val resource = event.getContentIfNotHandled()
        if (resource != null) {
            mediator.value = MessageInfo(resourceProvider.getString(resource))
        }
    }
}
