package unnamed

import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.delay

/**
 * Fails the owner's pending continuation once the timeout has elapsed.
 */
private class AwaitTimeoutSuspendLambda(
    private val timeout: Long,
    private val owner: nlg.a
) {
    suspend operator fun invoke() {
        // The wait is split as timeout − 1 then 1 ms, still timeout in total. If c(owner) is null,
        // nothing is resumed.
        delay(timeout - 1)
        delay(1)
        nlg.a.c(owner)?.resumeWithException(PointerEventTimeoutCancellationException(timeout))
    }
}
