package unnamed

import com.daldevio.rest.exception.BaseRetrofitHttpException

/**
 * Reads error codes out of failed calls.
 */
object ErrorCodeMapper {
    /** The HTTP status code of a failed REST call; null for any other error. */
    fun getErrorCode(throwable: Throwable): Int? = (throwable as? BaseRetrofitHttpException)?.code
}
