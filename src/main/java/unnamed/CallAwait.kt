/*
 * Suspends until an OkHttp call, enqueued through FirebasePerfOkHttpClient, delivers its Response,
 * with the same ContinuationCallback also registered as the cancellation handler.
 */
package unnamed

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Response

internal suspend fun Call.awaitCall(): Response = suspendCancellableCoroutine { continuation ->
    val call = this

    val callback = ContinuationCallback(call, continuation)

    FirebasePerfOkHttpClient.enqueue(call, callback)

    continuation.invokeOnCancellation(callback)
}
