/*
 * Request span listener whose onRequestError ignores every error.
 */
package unnamed

class RequestErrorReporter : RequestSpanListener {

    override fun onRequestError(
        request: HttpRequest,
        span: TraceSpan,
        response: HttpResponse?,
        throwable: Throwable?
    ) {
    }
}
