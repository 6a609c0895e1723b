/*
 * Turns REST and connection failures into user-facing text and dialog data. getErrorMessage is the
 * main entry point. HTTP exceptions with code 503 get a server-restarting string, other HTTP
 * exceptions get text from their typed error body through getMessageFor, and all other throwables
 * are classified by type in getConnectionErrorMessage. createErrorDialogInfo and isSilentError
 * both start from that message and then check the 503 case, the show flag of an ErrorEntity body,
 * and three fixed firmware and timeout texts. Being offline overrides the exception type in both
 * getConnectionErrorMessage and isConnectionError.
 */
package unnamed

import android.net.ParseException
import android.os.NetworkOnMainThreadException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.daldevio.base.R
import com.daldevio.base.entities.RestErrorDialogInfo
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.rest.exception.BaseRetrofitHttpException
import com.daldevio.rest.exception.ConfirmEmailResponseError
import com.daldevio.rest.exception.DefaultRetrofitHttpException
import com.daldevio.rest.exception.ErrorEntity
import com.daldevio.rest.exception.RetrofitBatchEventError
import com.daldevio.rest.exception.RetrofitConfirmEmailError
import com.daldevio.rest.exception.RetrofitScheduleConflictsError
import com.daldevio.rest.exception.ScheduleConflictsErrorEntity
import com.daldevio.rest.services.cardiffusersetup.CarBatchedEventsResponseEntity
import java.io.FileNotFoundException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * These texts are matched by exact, case-sensitive string equality in localizeErrorMessage and
 * isSilentError.
 */
private const val ERROR_FIRMWARE_RETURNED_ZERO = "Firmware returned 0."
private const val ERROR_TIMED_OUT = "Timed out."
private const val ERROR_TIMED_OUT_WILL_RETRY = "Timed out - will retry."

/**
 * Each branch casts exception.error to the entity paired with that exception class, so a
 * mismatched body throws ClassCastException. The when has no else, which compiles only if these
 * four classes cover every subtype.
 */
fun getMessageFor(exception: BaseRetrofitHttpException): String =
    when (exception) {
        is DefaultRetrofitHttpException -> {
            with(exception.error as ErrorEntity) {
                message
            }
        }
        is RetrofitScheduleConflictsError -> {
            with(exception.error as ScheduleConflictsErrorEntity) {
                // A null errorData or list counts as empty and falls back to message. Conflicts
                // [a, b] give "Conflict detected a, b", since joinToString separates items with a
                // comma and a space.
                if (errorData?.conflictingSchedules?.isNotEmpty() == true) {
                    "Conflict detected ${errorData?.conflictingSchedules?.joinToString()}"
                } else {
                    message
                }
            }
        }
        is RetrofitConfirmEmailError -> (exception.error as ConfirmEmailResponseError).message
        is RetrofitBatchEventError -> {
            with(exception.error as CarBatchedEventsResponseEntity) {
                // A null or blank message is replaced by a fixed fallback text.
                if (message.isNullOrBlank()) {
                    "Batch event request failed! [No further info]"
                } else {
                    message
                }
            }
        }
    }

/**
 * Order matters: being offline wins over every exception type, so an UnknownHostException while
 * offline reports the offline text. The five parse-related types share one string, and unmatched
 * throwables get the generic failure string.
 */
fun getConnectionErrorMessage(throwable: Throwable, resourceProvider: ResourceProvider): String =
    when {
        !NetworkUtility.isOnline() -> resourceProvider.getString(R.string.global_connection_error_offline)
        throwable is UnknownHostException -> resourceProvider.getString(R.string.global_connection_error_unknown_host)
        throwable is FileNotFoundException -> resourceProvider.getString(R.string.global_connection_error_not_found)
        throwable is SocketTimeoutException -> resourceProvider.getString(R.string.global_connection_error_timeout)
        throwable is JsonParseException -> resourceProvider.getString(R.string.global_connection_error_parse_fail)
        throwable is MalformedJsonException -> resourceProvider.getString(R.string.global_connection_error_parse_fail)
        throwable is ParseException -> resourceProvider.getString(R.string.global_connection_error_parse_fail)
        throwable is NumberFormatException -> resourceProvider.getString(R.string.global_connection_error_parse_fail)
        throwable is ClassCastException -> resourceProvider.getString(R.string.global_connection_error_parse_fail)
        throwable is NetworkOnMainThreadException -> resourceProvider.getString(R.string.global_connection_error_not_async)
        throwable is SSLPeerUnverifiedException -> resourceProvider.getString(R.string.global_connection_error_certificate_error)
        else -> resourceProvider.getString(R.string.global_connection_error_fail)
    }

fun getErrorMessage(throwable: Throwable, resourceProvider: ResourceProvider, shortMessage: Boolean = false): String =
    when (throwable) {
        is BaseRetrofitHttpException -> {
            // The 503 check runs before the body is read, so a 503 never reaches getMessageFor.
            // shortMessage only picks between the two restarting strings.
            if (throwable.code == 503) {
                if (shortMessage) {
                    resourceProvider.getString(R.string.rest_error_server_is_restarting_short)
                } else {
                    resourceProvider.getString(R.string.rest_error_server_is_restarting)
                }
            } else {
                getMessageFor(throwable)
            }
        }
        else -> getConnectionErrorMessage(throwable, resourceProvider)
    }

/**
 * Any throwable that is not an HTTP exception yields 0.
 */
fun Throwable.getHttpStatusCode(): Int {
    return (this as? BaseRetrofitHttpException)?.code ?: 0
}

/**
 * Every HTTP exception counts here whatever its status code, and being offline makes any throwable
 * count.
 */
fun isConnectionError(throwable: Throwable): Boolean =
    when {
        !NetworkUtility.isOnline() -> true
        throwable is UnknownHostException -> true
        throwable is BaseRetrofitHttpException -> true
        throwable is SSLPeerUnverifiedException -> true
        else -> false
    }

/**
 * Only the three exact texts map to resource strings; any other message, such as "Server busy", is
 * returned unchanged.
 */
fun localizeErrorMessage(originalErrorMessage: String, resourceProvider: ResourceProvider) =
    when (originalErrorMessage) {
        ERROR_FIRMWARE_RETURNED_ZERO ->
            resourceProvider.getString(R.string.rest_error_dialog_request_failed)
        ERROR_TIMED_OUT ->
            resourceProvider.getString(R.string.rest_error_dialog_diffuser_unreachable)
        ERROR_TIMED_OUT_WILL_RETRY ->
            resourceProvider.getString(R.string.rest_error_dialog_diffuser_unreachable_will_retry)
        else ->
            originalErrorMessage
    }

/**
 * title is a resource id, while message is already resolved text.
 */
fun createNoInternetDialogInfo(resourceProvider: ResourceProvider): RestErrorDialogInfo =
    RestErrorDialogInfo(
        title = R.string.rest_error_dialog_generic_title,
        message = resourceProvider.getString(R.string.rest_error_dialog_no_internet)
    )

/**
 * The message is resolved before branching, even for the no-internet branch that ignores it. The
 * checks run in order: 503, then showable (only when allowShowable is set), then showNoInternet,
 * then the default dialog.
 */
fun createErrorDialogInfo(
    throwable: Throwable,
    resourceProvider: ResourceProvider,
    allowShowable: Boolean = false,
    showNoInternet: Boolean = false
): RestErrorDialogInfo =
    getErrorMessage(throwable, resourceProvider).let { errorMessage ->
        when {
            isServiceRestarting(throwable) -> {
                RestErrorDialogInfo(
                    title = R.string.global_uh_oh,
                    message = errorMessage
                )
            }
            // Showable errors get a null title and pass the body's moreInfo as extraUrl.
            allowShowable && isShowableError(throwable) -> {
                RestErrorDialogInfo(
                    title = null,
                    message = errorMessage,
                    extraUrl = if (throwable is DefaultRetrofitHttpException) {
                        (throwable.error as ErrorEntity).moreInfo
                    } else {
                        null
                    }
                )
            }
            // Reached only when the error is neither a 503 nor shown as showable; the throwable's
            // own message is dropped.
            showNoInternet -> {
                createNoInternetDialogInfo(resourceProvider)
            }
            else -> {
                // Only this branch localizes, so the three fixed texts become resource strings
                // only in the default dialog.
                RestErrorDialogInfo(
                    title = R.string.rest_error_dialog_title,
                    message = localizeErrorMessage(errorMessage, resourceProvider)
                )
            }
        }
    }

/**
 * show is read only from a DefaultRetrofitHttpException body; every other type counts as not
 * showable.
 */
fun isShowableError(throwable: Throwable): Boolean =
    if (throwable is DefaultRetrofitHttpException) {
        (throwable.error as ErrorEntity).show
    } else {
        false
    }

fun isServiceRestarting(throwable: Throwable): Boolean =
    throwable is BaseRetrofitHttpException && throwable.code == 503

/**
 * Returns true for a 503, for a showable error when shouldSilenceShowableErrors is set, or when
 * the computed message equals one of the three fixed texts.
 */
fun isSilentError(
    throwable: Throwable,
    resourceProvider: ResourceProvider,
    shouldSilenceShowableErrors: Boolean = false
): Boolean =
    getErrorMessage(throwable, resourceProvider).let { errorMessage ->
        when {
            isServiceRestarting(throwable) -> true
            shouldSilenceShowableErrors && isShowableError(throwable) -> true
            errorMessage == ERROR_FIRMWARE_RETURNED_ZERO -> true
            errorMessage == ERROR_TIMED_OUT -> true
            errorMessage == ERROR_TIMED_OUT_WILL_RETRY -> true
            else -> false
        }
    }
