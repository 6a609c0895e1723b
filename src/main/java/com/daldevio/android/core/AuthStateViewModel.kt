/*
 * Tracks the signed-in user's session and carries it into the UI, logging, analytics, feature
 * flags and the Braze SDK. observeAuthState collects session-state events: a signed-in state goes
 * through applyUser, which fills authState right away or loads the name via loadUserInfo. A
 * signed-out state or a failed lookup goes to logout, which clears the per-user data and posts
 * IN_PROGRESS then COMPLETE on logoutStatus. authState is a StateFlow changed only through
 * compareAndSet retry loops, so updates made from different coroutines don't overwrite each
 * other's fields.
 */
package com.daldevio.android.core

import android.app.Application
import androidx.lifecycle.LiveData
import com.braze.Braze
import com.daldevio.base.analytics.AccessibilityAnalyticsData
import com.daldevio.base.analytics.FirebaseAnalyticsRepository
import com.daldevio.base.analytics.SignOutConfirmed
import com.daldevio.base.analytics.UserAnalyticsData
import com.daldevio.base.entities.isBrazeForInApp
import com.daldevio.base.entities.isBrazeForPush
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.removeUserEmail
import com.daldevio.base.logging.setUserEmail
import com.daldevio.base.logging.v
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import unnamed.AnalyticsManager
import com.daldevio.baseui.viewmodel.BaseViewModel
import kotlinx.coroutines.withContext
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.lifecycle.MutableLiveData
import com.daldevio.baseui.utility.Event
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import com.daldevio.datasources.usecase.RemoveAllGeofencesUseCase
import com.daldevio.datasources.usecase.ObserveUserSessionStateUseCase
import com.daldevio.usersession.UserSessionState
import kotlinx.coroutines.Job
import timber.log.Timber
import kotlinx.coroutines.flow.StateFlow
import com.daldevio.datasources.usecase.SignOutUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.UserAccount
import unnamed.UserInfoViewModel
import java.util.concurrent.TimeoutException
import org.koin.core.component.get
import org.koin.core.component.inject

class AuthStateViewModel(application: Application) : BaseViewModel(application), Loggable {

    private val preferences: Preferences by inject()
    private val authRepository: UserNameUseCase by inject()
    private val prStore: AnalyticsManager by inject()
    private val logoutUseCase: SignOutUseCase by inject()

    private val userInfoUseCase by inject<ObserveUserSessionStateUseCase>()

    override val domain = Domain.MOBILE
    override val fileName = "AuthStateViewModel"

    /**
     * Starts with isLoading = true, so the UI shows loading until a user is applied or the name
     * lookup finishes or fails.
     */
    private val _authState = MutableStateFlow(UserInfoViewModel(isLoading = true))
    val authState: StateFlow<UserInfoViewModel> = _authState.asStateFlow()
    /**
     * Holds the session-observing coroutine; signOut cancels it, and a signed-out or failed event
     * clears it before logging out.
     */
    private var authStateJob: Job? = null

    /**
     * Emits one Event per applied user; clearUserStatus posts null to drop the pending event.
     */
    private val _userStatus = MutableLiveData<Event<Unit>?>()
    val userStatus: LiveData<*> = _userStatus
    private val _logoutStatus = MutableLiveData<Event<LogoutEvent>>()
    val logoutStatus: LiveData<Event<LogoutEvent>> = _logoutStatus

    private var userId: String? = null

    // Set once a user is applied; used to remove all geofences on sign-out
    private lateinit var removeAllGeofencesUseCase: RemoveAllGeofencesUseCase

    /**
     * Does nothing without a signed-in user. It switches Braze to that user only when the ids
     * differ. It sets the email asynchronously, and only once Braze reports the matching user, so
     * the email is never attached to another user. Failures are logged as warnings and not
     * rethrown.
     */
    fun resetBrazeSession() {
        val currentUser = UserManager.getSignedInUser() ?: return
        val braze = Braze.getInstance(getApplication<Application>())
        try {
            if (braze.currentUser?.userId != currentUser.uid) {
                braze.changeUser(currentUser.uid)
            }
            if (braze.currentUser?.userId == currentUser.uid) {
                taskManager.launch {
                    UserManager.getUserEmail(currentUser)?.let { email ->
                        if (email.isNotBlank()) {
                            braze.currentUser?.setEmail(email)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.w(this, "Failed to reset braze session and set user.", e)
        }
    }

    /**
     * Runs only when the remote notifications-SDK variation selects Braze for in-app messages or
     * for push; otherwise Braze is left untouched.
     */
    fun setBrazeUser(user: UserAccount) {
        try {
            with(FeatureFlags.Remote) {
                if (getNotificationsSdkVariation.isBrazeForInApp() || getNotificationsSdkVariation.isBrazeForPush()) {
                    Braze.getInstance(getApplication<Application>()).changeUser(user.uid)
                    Braze.getInstance(getApplication<Application>()).currentUser?.setEmail(user.email)
                }
            }
        } catch (e: Exception) {
            Timber.w(this, "Failed to set braze user.", e)
        }
    }

    /**
     * The event is logged first, while authState still holds the user's email. Cancelling the
     * observer then stops session events from starting a second logout.
     */
    fun signOut() {
        logEvent(SignOutConfirmed(authState.value.email))
        authStateJob?.cancel()
        logout()
    }

    fun clearUserStatus() {
        _userStatus.postValue(null)
    }

    /**
     * Runs on the main dispatcher. It first tags Timber, Crashlytics and Firebase Analytics with
     * the user id. With a blank or missing name, the name is fetched asynchronously and isLoading
     * stays under loadUserInfo's control. With a name, state is completed at once.
     */
    suspend fun applyUser(user: UserAccount) {
        withContext(LocalDispatchers.main) {

            val uid = user.uid
            val email = user.email
            val name = user.name

            this@AuthStateViewModel.userId = uid
            email?.let { Timber.setUserEmail(it) }
            FirebaseCrashlytics.getInstance().setUserId(uid)
            get<FirebaseAnalyticsRepository>().setUserId(uid)

            if (name.isNullOrBlank()) {
                FeatureFlags.setupUser(uid, email.orEmpty())
                loadUserInfo(uid, email.orEmpty())
            } else {
                FeatureFlags.setupUser(uid, email.orEmpty(),name)
                setUserInfo(uid, email.orEmpty(), name)
                prStore.updateUserProfile(name = name)
                // Retries until no other writer changed the state between the read and the write,
                // so concurrent updates are kept.
                do {
                    val current = _authState.value
                } while (!_authState.compareAndSet(current, current.copy(name = name, email = email.orEmpty(), isLoading = false)))
            }

            Braze.enableSdk(getApplication<Application>())
            setBrazeUser(user)

            _userStatus.postValue(Event(Unit))
            updateVersionCode()
            // Taken from the user scope here so that a later clearUserData(true) can remove this
            // user's geofences.
            removeAllGeofencesUseCase = UserManager.getUserScope().get()
        }
    }

    /**
     * Writes the constant only when it differs, keeping the old value as previousVersionCode. A
     * stored 0 becomes previous 0 and current 31109000; later calls change nothing.
     */
    fun updateVersionCode() {
        val currentVersionCode = preferences.versionCode
        if (31109000 != currentVersionCode) {
            preferences.previousVersionCode = currentVersionCode
            preferences.versionCode = 31109000
        }
    }

    /**
     * Passes false, so closing the screen never removes geofences; only the logout path does.
     */
    override fun onCleared() {
        FeatureFlags.Remote.unregisterAllFlagsChangedListener()
        taskManager.launch {
            clearUserData(false)
        }
        super.onCleared()
    }

    /**
     * Runs on IO, so LiveData is set with postValue. COMPLETE is posted after the try/catch, so it
     * follows IN_PROGRESS whether or not the steps fail.
     */
    fun logout() {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            try {
                _logoutStatus.postValue(Event(LogoutEvent.IN_PROGRESS))
                FeatureFlags.Remote.unregisterAllFlagsChangedListener()
                FeatureFlags.logoutUser()
                analyticsRepository.resetUserData()
                Timber.removeUserEmail()
                // Must run before UserManager.closeScope below, because clearUserData returns
                // early once the user scope is closed.
                clearUserData(true)
                userId = null
                // The first event after InProgress (the sign-out's result) is awaited; a Fail is
                // reported but the scope is still closed afterwards.
                logoutUseCase.run().first { it !is InProgress }.also { event ->
                    if (event is Fail) {
                        Timber.e(this@AuthStateViewModel, "Logout error", event.throwable)
                        // The error toast is LiveData: it is set on the main thread.
                        withContext(LocalDispatchers.main) { handleError(event.throwable.message) }
                    }
                }
                UserManager.closeScope()
            } catch (e: Exception) {
                Timber.e(this@AuthStateViewModel, "Logout error", e)
                withContext(LocalDispatchers.main) { handleError(e.message) }
            }
            _logoutStatus.postValue(Event(LogoutEvent.COMPLETE))
        }
    }

    suspend fun clearUserData(includingGeofences: Boolean) {
        // The safe call yields null when no user scope exists, and null != false is true, so a
        // missing scope returns early just as a closed one does.
        if (getKoin().getScopeOrNull(UserManager.USER_SCOPE_ID)?.closed != false) return
        // The isInitialized check covers a logout before any user was applied, when no geofence
        // use case has been fetched.
        if (includingGeofences && this::removeAllGeofencesUseCase.isInitialized) {
            Timber.i(this, "User signed out, removing all geofences", functionName = "clearUserData")
            // Collecting with no handler runs the removal flow to completion and suspends until it
            // ends.
            removeAllGeofencesUseCase.run().collect()
        }
    }

    /**
     * The task key guards against a second collector. Calling again while the first is running
     * only logs and returns.
     */
    fun observeAuthState() {
        if (taskManager.isRunning("com.daldevio.android.call_type.observe_auth_state")) {
            Timber.v(this, "Skipping setting another auth state listener")
            return
        }
        authStateJob = taskManager.launch("com.daldevio.android.call_type.observe_auth_state", LocalDispatchers.IO) {
            // collectLatest cancels the handling of an earlier event when a newer one arrives, so
            // only the latest session state is acted on.
            userInfoUseCase.run().collectLatest { event ->
                when (event) {
                    is InProgress -> { }
                    is Value -> when (val state = event.responseValues.state) {
                        is UserSessionState.SignedIn ->
                            applyUser(UserAccount(state.user.getUserId(), state.user.email, state.user.getName()))
                        // A session that ended takes the sign-out path, as a failed lookup does.
                        UserSessionState.SignedOut -> {
                            authStateJob = null
                            logout()
                        }
                        else -> { }
                    }
                    is Fail -> {
                        authStateJob = null
                        logout()
                    }
                }
            }
        }
    }

    /**
     * The email goes into authState before the name request, so the UI can show it while the name
     * loads. Each event of the request then updates isLoading and, on success, the name.
     */
    fun loadUserInfo(uid: String, email: String) {
        do {
            val current = _authState.value
        } while (!_authState.compareAndSet(current, current.copy(email = email)))
        prStore.updateUserProfile(userId = uid, email = email)
        val request = UserNameUseCase.Request(uid)
        taskManager.launch {
            authRepository.run(request).collectLatest {
                when (it) {
                    is Fail -> {
                        // On failure, analytics still get the user without a name and loading
                        // ends; the UI keeps the email with no name.
                        setUserInfo(uid, email)
                        do {
                            val auth = _authState.value
                        } while (!_authState.compareAndSet(auth, auth.copy(isLoading = false)))
                        // Timeouts end loading without a warning log; other errors are logged.
                        if (it.throwable !is TimeoutException) {
                            Timber.w(this@AuthStateViewModel, message = "Load user info error", t = it.throwable, functionName = "loadUserInfo")
                        }
                    }
                    is Value -> {
                        // A fetched name goes to feature flags, analytics and the profile store
                        // before authState, so these all agree once the UI stops loading.
                        val name = it.responseValues.userName
                        FeatureFlags.setupUser(uid, email, name)
                        setUserInfo(uid, email, name)
                        prStore.updateUserProfile(name = name)
                        do {
                            val auth = _authState.value
                        } while (!_authState.compareAndSet(auth, auth.copy(isLoading = false, name = name)))
                        Timber.d(this@AuthStateViewModel, "User info successfully set", functionName = "loadUserInfo")
                    }
                    is InProgress -> {
                        // Each InProgress puts the UI back into loading, even after an earlier
                        // result.
                        do {
                            val auth = _authState.value
                        } while (!_authState.compareAndSet(auth, auth.copy(isLoading = true)))
                    }
                }
            }
        }
    }

    /**
     * Builds one analytics record from the user, the system font scale and four permission checks
     * read at call time. It then replaces the flag listeners with one that resends this record, so
     * repeated calls don't stack listeners. Permissions granted later are not reflected until this
     * runs again.
     */
    fun setUserInfo(uid: String, email: String, name: String? = null) {
        val context = getApplication<Application>()
        val fontScale = context.resources.configuration.fontScale
        val permissions = mapOf(
            "bluetooth" to KnownPermissions.isBluetoothPermitted(context),
            "notification" to KnownPermissions.isNotificationsPermitted(context),
            "location" to KnownPermissions.isLocationPermitted(context),
            "camera" to KnownPermissions.isCameraPermitted(context),
        )
        val accessibility = AccessibilityAnalyticsData(fontScale)
        val info = UserAnalyticsData(uid, email, name, permissions,accessibility)
        analyticsRepository.setUserData(info)
        FeatureFlags.Remote.unregisterAllFlagsChangedListener()
        FeatureFlags.Remote.registerFlagsChangedListener {
            analyticsRepository.setUserData(info)
        }
    }
}
