/*
 * Deletes the signed-in user's account and then signs them out, turning the deletion flow into
 * screen state and error UI. deleteAccount logs an analytics event, reads the current user from
 * the session manager, and either signs out at once when there is none or runs the delete use
 * case. Success marks the session, clears the web session and calls signOutUser. Failure restores
 * content state and routes the error through handleRequestError. Collaborators come from Koin
 * injection, and userEmail is supplied as a parameter when the view model is created.
 */
package com.daldevio.android.settings.account

import android.app.Application
import com.daldevio.base.analytics.DeleteAccountConfirmed
import com.daldevio.base.entities.BottomSheetInfoMessageData
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.base.utility.orNetworkException
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.usecase.SignOutUseCase
import com.daldevio.designsystem.components.ScreenStateDefaults
import com.daldevio.usersession.UserSessionManager
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import timber.log.Timber
import com.daldevio.android.R
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.getErrorMessage
import unnamed.isConnectionError
import unnamed.ErrorCodeMapper.hasRestErrorInfo

@KoinViewModel
class AccountSettingsViewModel(
    application: Application,
    @InjectedParam private val userEmail: String
) : BaseViewModel(application), Loggable {
    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "AccountSettingsViewModel"
    /**
     * These are resolved lazily through Koin on first access, so a missing definition fails when
     * deleteAccount or signOutUser first runs, not at construction.
     */
    private val deleteAccountUseCase: DeleteAccountUseCase by inject()
    private val signOutUseCase: SignOutUseCase by inject()
    private val userSessionManager: UserSessionManager by inject()

    /**
     * Chooses among three kinds of error UI. When isConnectionError is true, structured REST error
     * info is used if present; otherwise a bottom sheet is shown with a message derived from the
     * throwable and the global error title. When it is false, only throwable.message, which may be
     * null, reaches handleError.
     */
    private fun handleRequestError(throwable: Throwable) {
        when (isConnectionError(throwable)) {
            true -> {
                when (hasRestErrorInfo(
                    throwable,
                    resourceProvider = resourceProvider
                )) {
                    true -> handleRestErrorInfo(
                        getRestErrorInfo(
                            throwable,
                            resourceProvider = resourceProvider
                        )
                    )
                    false -> handleErrorWithInfoSheet(
                        BottomSheetInfoMessageData(
                            message = getErrorMessage(
                                throwable,
                                resourceProvider = resourceProvider
                            ),
                            title = resourceProvider.getString(R.string.global_error)
                        )
                    )
                }
            }
            false -> handleError(throwable.message)
        }
    }

    private fun signOutUser() {
        taskManager.launch {
            // Sign-out results are only logged and never change screen state, so a failed sign-out
            // after deletion shows nothing to the user.
            signOutUseCase.run().collectLatest { event ->
                event.onValue {
                    Timber.i(
                        this@AccountSettingsViewModel,
                        "User signed out after account deletion",
                        functionName = "signOutUser"
                    )
                }.onFail { throwable ->
                    Timber.e(
                        this@AccountSettingsViewModel,
                        "Error while signing out user that has been deleted",
                        throwable,
                        "signOutUser"
                    )
                }
            }
        }
    }

    fun deleteAccount() {
        taskManager.executeSafely("com.daldevio.android.call_type.delete_account") {
            analyticsRepository.logEvent(DeleteAccountConfirmed(userEmail))
            val user = userSessionManager.getCurrentUser()
            // With no current user, the delete use case is skipped and only sign-out runs, leaving
            // the screen state as it was.
            if (user == null) {
                signOutUser()
            } else {
                // Null user fields become empty strings through orEmpty, so the request is still
                // sent when an id or email is missing.
                deleteAccountUseCase.run(
                    DeleteAccountUseCase.DeleteAccountRequest(
                        email = user.email.orEmpty(),
                        firebaseUserId = user.firebaseUserId.orEmpty(),
                        puraUserId = user.puraUserId.orEmpty()
                    )
                ).collectLatest { useCaseStatus ->
                    when (useCaseStatus) {
                        is InProgress -> {
                            _screenState.value =
                                ScreenStateDefaults.screenStateProgress
                        }
                        is Value -> {
                            Timber.d(this@AccountSettingsViewModel, "User account deleted")
                            // On success the screen stays in progress state. signOutUser launches
                            // its own task, so this collector does not wait for sign-out to
                            // finish.
                            userSessionManager.wasAccountDeletedThisSession = true
                            userSessionManager.clearUserWebSession()
                            signOutUser()
                        }
                        is Fail -> {
                            // Content state is restored before the error is shown, so the progress
                            // indicator set on InProgress does not stay on screen.
                            _screenState.value =
                                ScreenStateDefaults.screenStateContent
                            // The failure is passed through orNetworkException before it is logged
                            // and routed, so both steps see the same throwable.
                            val error = useCaseStatus.throwable.orNetworkException()
                            Timber.e(this@AccountSettingsViewModel, "Delete user account error", error)
                            handleRequestError(error)
                        }
                    }
                }
            }
        }
    }
}
