/*
 * Turns authentication failures into user-facing error dialogs for view models built on
 * BaseViewModel. handleFailure is the entry point: it first clears the stored session through
 * resetAuth, then picks one of three outcomes: an offline message, an auth-specific dialog, or
 * generic throwable handling. showAuthError unwraps an AmazonClientException to its cause, shows a
 * dedicated dialog for DuplicateProviderException, and otherwise builds its text with
 * toErrorMessage. toErrorMessage groups Cognito exception types into shared string resources and
 * trims service details off raw messages. The AuthRepository2 is looked up from Koin only when
 * getViewModel is first called.
 */
package unnamed

import android.app.Application
import com.amazonaws.AmazonClientException
import com.amazonaws.services.cognitoidentityprovider.model.AliasExistsException
import com.amazonaws.services.cognitoidentityprovider.model.CodeDeliveryFailureException
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException
import com.amazonaws.services.cognitoidentityprovider.model.DuplicateProviderException
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException
import com.amazonaws.services.cognitoidentityprovider.model.InvalidPasswordException
import com.amazonaws.services.cognitoidentityprovider.model.LimitExceededException
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException
import com.amazonaws.services.cognitoidentityprovider.model.PasswordResetRequiredException
import com.amazonaws.services.cognitoidentityprovider.model.TooManyFailedAttemptsException
import com.amazonaws.services.cognitoidentityprovider.model.TooManyRequestsException
import com.amazonaws.services.cognitoidentityprovider.model.UnexpectedLambdaException
import com.amazonaws.services.cognitoidentityprovider.model.UserLambdaValidationException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException
import com.daldevio.base.R
import com.daldevio.base.network.NetworkUtility
import org.koin.mp.KoinPlatformTools

abstract class AuthBaseViewModel(
    application: Application
) : BaseViewModel(application) {

    /**
     * Resolved through Koin's default lazy mode on first access, so building the view model does
     * not touch the container.
     */
    private val viewModelDelegate = lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().get<AuthRepository2>()
    }

    /**
     * After the first lookup, each call returns the same repository instance.
     */
    fun getViewModel(): AuthRepository2 = viewModelDelegate.value

    /**
     * Connection errors go either to a REST error dialog or to a resolved message, depending on
     * isSilentError; any other throwable passes its own message, which may be null, to
     * postOrGenericError.
     */
    private fun handleThrowable(throwable: Throwable) {
        if (throwable.isConnectionError()) {
            if (throwable.isSilentError(resourceProvider, true)) {
                postRestErrorDialog(
                    throwable.createErrorDialogInfo(resourceProvider, true)
                )
            } else {
                postOrGenericError(throwable.getErrorMessage(resourceProvider))
            }
        } else {
            postOrGenericError(throwable.message)
        }
    }

    fun toErrorMessage(ex: Throwable): String {
        // Checks run top-down and the first match wins; each group shares one string, e.g. both
        // UserNotFoundException and InvalidPasswordException give the invalid-credentials text.
        return when {
            ex is UserNotFoundException || ex is NotAuthorizedException || ex is InvalidPasswordException ->
                resolveString(AuthStringRes.error_auth_invalid_credentials)
            ex is AliasExistsException || ex is DuplicateProviderException || ex is UsernameExistsException ->
                resolveString(AuthStringRes.error_auth_user_already_exists)
            ex is TooManyRequestsException || ex is LimitExceededException || ex is TooManyFailedAttemptsException ->
                resolveString(R.string.rest_error_too_many_requests_message)
            ex is UnexpectedLambdaException || ex is UserLambdaValidationException ->
                resolveString(AuthStringRes.error_auth_lambda_error)
            ex is CodeDeliveryFailureException ->
                resolveString(AuthStringRes.error_auth_confirmation_code_not_delivered)
            ex is CodeMismatchException ->
                resolveString(AuthStringRes.error_auth_invalid_confirmation_code)
            ex is ExpiredCodeException ->
                resolveString(AuthStringRes.error_auth_expired_confirmation_code)
            ex is PasswordResetRequiredException ->
                resolveString(AuthStringRes.error_auth_password_reset_required)
            else -> {
                // A null message falls back to the generic try-again text.
                var msg = when (val m = ex.message) {
                    null -> resolveString(R.string.error_something_went_wrong_try_again)
                    else -> m
                }
                // Only an exact match is replaced; a message with any extra text keeps its raw
                // wording.
                if (msg == "No cached session.") {
                    msg = resolveString(AuthStringRes.error_auth_no_session)
                }
                // Cut off the AWS service details appended to the message
                val serviceStart = msg.indexOf(" (Service: ", ignoreCase = true)
                // e.g. "Bad token (Service: X; Status Code: 400)" becomes "Bad token"; the match
                // ignores case and the cut drops the leading space.
                if (serviceStart != -1) {
                    msg = msg.substring(0, serviceStart)
                }
                msg
            }
        }
    }

    fun showAuthError(originalException: Throwable) {
        var ex: Throwable = originalException
        // Only one level is unwrapped; an AmazonClientException without a cause is kept as it is.
        if (ex is AmazonClientException && ex.cause != null) {
            ex = ex.cause!!
        }

        // This type gets its own title and message pair, so toErrorMessage's user-already-exists
        // branch is not reached from here.
        if (ex is DuplicateProviderException) {
            postTitleMessageRes(
                AuthStringRes.dialog_wrong_login_type_title,
                AuthStringRes.dialog_wrong_login_type_message
            )
        } else {
            val errorMessage = toErrorMessage(ex)
            val title = resolveString(R.string.global_uh_oh)
            postTitleMessage(title, errorMessage)
        }
    }

    fun isSessionError(ex: Throwable): Boolean {
        // Cognito service exceptions extend AmazonClientException, so every type listed in
        // toErrorMessage takes the auth-error path in handleFailure.
        return ex is AmazonClientException || ex.message == "No cached session."
    }

    fun resetAuth() {
        // Clearing runs inside taskManager.executeSafely, tagged with this call-type string.
        taskManager.executeSafely("com.daldevio.android.call_type.reset_auth") {
            getViewModel().clearSession()
        }
    }

    fun handleFailure(ex: Throwable) {
        // The reset comes before any check, so every failure routed here clears the session, even
        // when the device is only offline.
        resetAuth()
        when {
            // The offline check comes first, so no network means the connection message whatever
            // the exception type.
            !NetworkUtility.isOnline() ->
                postTitleMessageRes(R.string.global_oh_no, R.string.global_connection_error_offline)
            isSessionError(ex) ->
                showAuthError(ex)
            else ->
                handleThrowable(ex)
        }
    }
}
