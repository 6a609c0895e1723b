/*
 * Base class for screen view models: it turns one-shot UI requests (toasts, dialogs, info sheets,
 * finishing the screen) into event holders that the screen observes, and it forwards analytics and
 * push-event logging to dependencies injected through Koin. Toasts arrive either as text or as
 * string resource ids through two separate sources, and both are merged into the single
 * toastMessage stream. The error helpers fall back to a generic error string when no message is
 * given. Data binding's Observable is implemented by hand on a registry that is created lazily.
 * Pull-to-refresh state sits in a process-wide holder, so every subclass shares one flag.
 */
package com.daldevio.baseui.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.annotation.StringRes
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.entities.RestErrorDialogInfo
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.v
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.TaskManager
import com.daldevio.baseui.pushnotifications.BrazeManager
import com.daldevio.baseui.utility.Event
import com.daldevio.designsystem.components.ScreenState
import com.daldevio.designsystem.components.ScreenStateController
import com.daldevio.designsystem.components.ScreenStateDefaults

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber
import com.daldevio.base.R
import unnamed.LiveEvent
import androidx.lifecycle.MediatorLiveData as MergedLiveData

abstract class BaseViewModel constructor(application: Application) : AndroidViewModel(application),
		Observable, KoinComponent, ScreenStateController, Loggable {

	override val domain: Domain = Domain.BASEUI

	override val fileName: String = "BaseViewModel"

	/**
	 * Stays null until the first callback registers, which is why the notify methods check it
	 * before use.
	 */
	@Transient
	private var observableCallbacks: PropertyChangeRegistry? = null

	val state: ObservableField<String> =
			ObservableField("content")

    /**
     * Starts in the content state; screenState exposes this same flow under the read-only
     * StateFlow type.
     */
    var _screenState: MutableStateFlow<ScreenState> =
		MutableStateFlow(ScreenStateDefaults.screenStateContent)
    override var screenState: StateFlow<ScreenState> = _screenState

	/**
	 * Owns work tied to this view model; onCleared disposes all of it.
	 */
	val taskManager: TaskManager = TaskManager()

	/**
	 * Resolved lazily from Koin on first access, like resourceProvider and brazeManager below, so
	 * Koin must have them registered before any member that uses them runs.
	 */
	val analyticsRepository: AnalyticsRepository by inject()
  
    val resourceProvider: ResourceProvider by inject()

	val brazeManager: BrazeManager by inject()

	private val _toastMessageString: LiveEvent<String> = LiveEvent()
	private val _toastMessageRes: LiveEvent<Int> = LiveEvent()

	/**
	 * Single toast stream for the screen; the init block feeds both the string source and the
	 * resource source into it.
	 */
	private val _toastMessage: MergedLiveData<Event<String>> = MergedLiveData()
	val toastMessage: LiveData<Event<String>> = _toastMessage

  private val _dialogMessage: LiveEvent<Pair<String, String>> = LiveEvent()
  val dialogMessage: LiveData<Event<Pair<String, String>>> = _dialogMessage
  
    private val _restErrorDialogInfo: LiveEvent<RestErrorDialogInfo> = LiveEvent()
	val restErrorDialogInfo: LiveData<Event<RestErrorDialogInfo>> = _restErrorDialogInfo

	private val _finish: LiveEvent<Boolean> = LiveEvent()
	val finish: LiveData<Event<Boolean>> = _finish
  
    private val _infoMessage: LiveEvent<BottomSheetInfoMessageData> =
		LiveEvent(null)
	val infoMessage: LiveData<Event<BottomSheetInfoMessageData>> = _infoMessage
  
    /**
     * requestHapticFeedback sets this to true and hapticFeedbackPerformed sets it back to false;
     * because StateFlow drops equal values, two requests before the screen reports back produce
     * only one true emission.
     */
    private val _hapticFeedbackRequested: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val hapticFeedbackRequested = _hapticFeedbackRequested.asStateFlow()

	/**
	 * Read-only view of the holder's shared flow, so every subclass instance sees the same value.
	 */
	val isPullToRefreshEnabled: StateFlow<Boolean> = PullToRefreshHolder.pullToRefreshFlow

	init {
    	_toastMessage.run {
      	// Strings pass straight through, while resource ids are turned into text here; this
      	// happens only while toastMessage has an active observer, because MediatorLiveData watches
      	// its sources only then.
      	addSource(_toastMessageString, _toastMessage::setValue)
			// Nothing is posted when contentIfNotHandled returns null.
			addSource(_toastMessageRes) { res: Event<Int> ->
				res.contentIfNotHandled?.let { content: Int ->
					_toastMessage.value = Event(resourceProvider.getString(content))
				}
			}
    	}
  	}

    private fun showDialog(title: String, message: String) =
    	_dialogMessage.send(Pair(title, message))

	/**
	 * Logs the class name, then disposes the task manager's work before the base class clears.
	 */
	public override fun onCleared() {
    	Timber.v(this, javaClass.simpleName)
    	taskManager.disposeAll()
    	super.onCleared()
  	}

  	@Synchronized
	override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
    	if (observableCallbacks == null) {
      	observableCallbacks = PropertyChangeRegistry().apply {
        	add(callback)
      	}.also { observableCallbacks = it }
    	}
    	observableCallbacks!!.add(callback)
  	}

	open fun handleArguments(arguments: Bundle?) = Unit

	fun getString(@StringRes stringRes: Int): String =
		resourceProvider.getString(stringRes)

	fun getString(@StringRes stringRes: Int, arg: String): String =
		resourceProvider.getString(stringRes, arg)

	@Synchronized
  	fun notifyChange() {
    	// Field id 0 tells data binding listeners that every property changed.
    	if (observableCallbacks != null) {
      		observableCallbacks!!.notifyCallbacks(this, 0, null)
    	}
  	}

	fun notifyPropertyChanged(fieldId: Int) {
    	if (observableCallbacks != null) {
      	observableCallbacks!!.notifyCallbacks(this, fieldId, null)
    	}
  	}

	@Synchronized
	override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
    	observableCallbacks?.remove(callback)
  	}

	/**
	 * A null message falls back to the generic error string resource.
	 */
	fun handleError(message: String?) {
    	message?.let { showToast(it) } ?: showToast(R.string.error_something_went_wrong)
  	}

    fun handleError(@StringRes message: Int) = showToast(message)

  	/**
  	 * Builds an offline-diffuser info sheet with a Wi-Fi-off icon and a close button, inserting
  	 * the given resource's text as the argument of the offline message string.
  	 */
  	fun handleDiffuserOfflineErrorWithInfoSheet(@StringRes message: Int) {
		showInfoMessage(
				BottomSheetInfoMessageData(
						title = resourceProvider.getString(R.string.diffuser_offline_message, resourceProvider.getString(message)),
						message = resourceProvider.getString(R.string.diffuser_offline_title),
						button = resourceProvider.getString(R.string.global_close),
						icon = R.drawable.ic_wifi_off
				)
		)
  	}

    /**
     * A null message falls back to the generic error resource, resolved to text before it is sent.
     */
    fun handleErrorWithInfoSheet(message: String?) = message?.let { showInfoMessage(it) }
    	?: showInfoMessage(R.string.error_something_went_wrong)

    fun handleErrorWithOkDialog(@StringRes title: Int, @StringRes message: Int) =
    	showDialog(title, message)

    fun handleErrorWithOkDialog(title: String, message: String) = showDialog(title, message)

    fun showDialog(@StringRes title: Int, @StringRes message: Int) =
    	showDialog(getString(title), getString(message))

	/**
	 * String toasts and resource toasts go through separate sources; init merges both into
	 * toastMessage.
	 */
	fun showToast(message: String) = _toastMessageString.send(message)
	fun showToast(@StringRes message: Int) = _toastMessageRes.send(message)

	fun handleRestErrorInfo(restErrorDialogInfo: RestErrorDialogInfo) {
    	_restErrorDialogInfo.send(restErrorDialogInfo)
  	}

	fun showInfoMessage(data: BottomSheetInfoMessageData) =
		_infoMessage.send(data)

    private fun showInfoMessage(message: String) =
    	_infoMessage.send(
			BottomSheetInfoMessageData(
				message,
			)
        )  

	/**
	 * Resolves the id to text first, so the sheet always carries a plain string.
	 */
	private fun showInfoMessage(@StringRes messageRes: Int) {
		val string = resourceProvider.getString(messageRes)
		_infoMessage.send(
			BottomSheetInfoMessageData(
				string,
			)
		)
	}

  	/**
  	 * A null id falls back to the generic error resource; a non-null id is resolved to text before
  	 * sending.
  	 */
  	fun handleErrorWithInfoSheet(@StringRes messageRes: Int?) {
		messageRes?.let {
			showInfoMessage(it)
		} ?: showInfoMessage(R.string.error_something_went_wrong)
  	}

  	fun handleErrorWithInfoSheet(data: BottomSheetInfoMessageData) =
		showInfoMessage(data)

  	fun flushEvents() {
    	analyticsRepository.flush()
  	}

	fun requestHapticFeedback() {
		_hapticFeedbackRequested.update { true }
	}

	fun hapticFeedbackPerformed() {
		_hapticFeedbackRequested.update { false }
	}

  	fun logBrazeEvent(eventName: String, properties: Map<String, Any>) {
    	brazeManager.logCustomEvent(eventName, properties)
  	}

  	//analytics methods
  	fun logEvent(event: AnalyticsEvent) {
    	analyticsRepository.logEvent(event)
  	}
  
    fun finishScreen() {
		// postValue lets this be called from a background thread; the value reaches observers
		// later on the main thread.
		_finish.postValue(Event(true))
	}

    fun logScreenEvent(screenEvent: ScreenEvent) {
		analyticsRepository.logScreen(screenEvent)
	}

	// Shared across all view models
	object PullToRefreshHolder {
		/**
		 * Starts enabled; since the holder is a singleton, the value carries across view models
		 * for the life of the process.
		 */
		private val pullToRefreshState: MutableStateFlow<Boolean> =
			MutableStateFlow(true)

		val pullToRefreshFlow: StateFlow<Boolean> = pullToRefreshState

		/**
		 * tryEmit on a StateFlow always succeeds and replaces the current value.
		 */
		fun setPullToRefreshEnabled(enabled: Boolean) {
			pullToRefreshState.tryEmit(enabled)
		}
	}

	/**
	 * Changes the shared flag, so every screen reading isPullToRefreshEnabled is affected until
	 * enablePullToRefresh runs.
	 */
	fun disablePullToRefresh() {
		PullToRefreshHolder.setPullToRefreshEnabled(false)
	}

	fun enablePullToRefresh() {
		PullToRefreshHolder.setPullToRefreshEnabled(true)
	}
}
