package unnamed

import com.daldevio.base.entities.RestErrorDialogInfo
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.rest.exception.BaseRetrofitHttpException

/**
 * Reads error codes out of failed calls, and sorts REST errors for the view models (the rules live in RestErrorMapper.kt).
 */
object ErrorCodeMapper {
    /** The HTTP status code of a failed REST call; null for any other error. */
    fun getErrorCode(throwable: Throwable): Int? = (throwable as? BaseRetrofitHttpException)?.code

    /** An error of the REST layer: offline, unknown host, an HTTP error answer or a certificate failure. */
    fun isRestError(throwable: Throwable): Boolean = isConnectionError(throwable)

    /**
     * True when the error gets its own dialog (server restarting, diffuser firmware texts and, with passEmptyMessage,
     * errors the server marks showable); the others are shown as a plain message.
     */
    fun hasRestErrorInfo(throwable: Throwable, resourceProvider: ResourceProvider, passEmptyMessage: Boolean = false): Boolean =
        isSilentError(throwable, resourceProvider, passEmptyMessage)

    /** The dialog for an error hasRestErrorInfo accepts (pass the same passEmptyMessage); isOffline gives the no-internet dialog. */
    fun getRestErrorInfo(
        throwable: Throwable,
        resourceProvider: ResourceProvider,
        passEmptyMessage: Boolean = false,
        isOffline: Boolean = false
    ): RestErrorDialogInfo = createErrorDialogInfo(throwable, resourceProvider, passEmptyMessage, isOffline)

    fun getErrorMessage(throwable: Throwable, resourceProvider: ResourceProvider, shortMessage: Boolean = false): String =
        unnamed.getErrorMessage(throwable, resourceProvider, shortMessage)
}
