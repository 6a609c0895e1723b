/*
 * Deletes the user's account and then signs the user out, keeping the screen state in step with
 * the request. deleteAccount logs an analytics event and collects the delete use case's events.
 * While the request runs it shows a progress state. On success it marks the account deleted,
 * clears web cookies and starts a separate sign-out task. On failure it restores the content state
 * and passes the error to handleError, which chooses between a dialog and a message.
 */
package unnamed

import android.app.Application
import com.daldevio.base.analytics.DeleteAccountConfirmed
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.TaskManager
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import org.koin.core.component.inject

internal class AccountSettingsViewModel(application: Application, private val userEmail: String) :
    BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "AccountSettingsViewModel"

    val deleteAccountUseCase: DeleteAccountUseCase by inject()
    private val signOutUseCase: SignOutUseCase by inject()

    fun deleteAccount() {
        // The launch below uses the same task key, so repeated calls while a deletion is still
        // running are ignored.
        if (taskManager.isRunning("com.daldevio.android.call_type.delete_account")) return

        taskManager.launch("com.daldevio.android.call_type.delete_account") {
            analyticsRepository.logEvent(DeleteAccountConfirmed(userEmail))
            deleteAccountUseCase.run()
                .collect { event ->
                    when (event) {
                        is InProgress -> {
                            // The progress state stays until a Fail event restores the content
                            // state or sign-out begins.
                            scopeFlow.value = ScreenState.of(ScreenStateFactory.buildProgressState())
                        }

                        is Value -> {
                            d("User account deleted")
                            // The flag is set before cookies are cleared and sign-out starts, so
                            // it is already set if sign-out fails.
                            UserManager.accountDeleted = true
                            UserManager.clearWebCookies()
                            signOut()
                        }

                        is Fail -> {
                            // Switching back to content after a failure lets the user retry,
                            // because the task key is no longer running.
                            scopeFlow.value = ScreenState.of(ScreenStateFactory.buildContentState())
                            event.throwable.let {
                                e("Delete user account error", it)
                                handleError(it)
                            }
                        }

                    }
                }
        }
    }

    private fun signOut() {
        // This launch has no task key, so the running check in deleteAccount does not cover it. A
        // sign-out failure is only logged and leaves the screen state unchanged.
        taskManager.launch {
            signOutUseCase.run().collect { event ->
                event.onValue {
                    i(
                        message = "User signed out after account deletion",
                        methodName = "signOutUser"
                    )
                }.onFail {
                    e(
                        message = "Error while signing out user that has been deleted",
                        error = it,
                        methodName = "signOutUser"
                    )
                }
            }
        }
    }

    fun handleError(throwable: Throwable) {
        // A connection error with no internet gets a dialog, and any other connection error gets a
        // mapped message. A non-connection error falls back to the throwable's own message, which
        // may be null.
        when (RestErrorMapper.isConnectionError(throwable)) {
            true -> {
                if (RestErrorMapper.isNoInternetError(
                        throwable = throwable,
                        resourceProvider = resourceProvider
                    )
                ) {
                    postRestErrorDialog(
                        RestErrorMapper.createErrorDialogInfo(
                            throwable = throwable,
                            resourceProvider = resourceProvider
                        )
                    )
                } else {
                    postOrGenericError(
                        RestErrorMapper.getErrorMessage(
                            throwable = throwable,
                            resourceProvider = resourceProvider
                        )
                    )
                }
            }

            else -> postOrGenericError(error = throwable.message)
        }
    }
}
