/*
 * Starts requests described by a payload and runs them in its own coroutine scope. startRequest
 * builds a call through the shared factory and prepareRequest. It returns an immediate result when
 * there is no call to run; otherwise it launches a session and returns it as pending.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class CoroutineRequestRunner(
    private val store: RequestStore = RequestStore(),
    parentContext: CoroutineContext = EmptyCoroutineContext
) {
    /**
     * Assigned in the init block, which runs during construction, so it is set before startRequest
     * can be called.
     */
    private var scope: CoroutineScope

    fun startRequest(
        requestPayload: RequestPayload,
        environment: RequestEnvironment,
        onSuccess: (Any?) -> Unit,
        onDeduplicate: (Any?) -> Unit
    ): RequestResult? {
        val session = when (requestPayload.source) {
            is RequestSource -> {
                val requestSource =
                    requestPayload.source as RequestSource

                val requestBuild = prepareRequest(
                    requestFactory.create(
                        requestSource.target,
                        requestPayload.options,
                        requestPayload.parameters
                    ),
                    requestPayload,
                    store,
                    environment,
                    onDeduplicate
                )
                val (call, deferred) = requestBuild
                // With no call to run, the deferred value is returned directly and nothing is
                // launched.
                if (call == null) {
                    return RequestResult.Immediate(deferred)
                } else {
                    RequestSession(call, deferred, requestPayload, store, onSuccess, environment)
                }
            }
            else -> {
                // Any other source yields null, and no work is started.
                return null
            }
        }
        // UNDISPATCHED runs the session on the caller's thread up to its first suspension, so
        // execution has begun before Pending is returned.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            session.execute()
        }
        return RequestResult.Pending(session)
    }

    init {
        // Later elements replace earlier ones with the same key, so parentContext overrides the
        // handler and dispatcher, and the job from createJob replaces the parent's own Job.
        scope = CoroutineScope(
            exceptionHandler +
                    coroutineDispatcher() +
                    parentContext +
                    createJob(parentContext[Job])
        )
    }

    companion object {
        private val requestFactory = RequestFactory()

        // Failures of launched requests are swallowed.
        internal val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    }
}
