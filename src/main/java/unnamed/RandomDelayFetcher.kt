/*
 * Suspends for a random 2000 to 5000 milliseconds, then returns an empty list.
 */
package unnamed

import kotlin.random.Random
import kotlin.random.nextLong
import kotlinx.coroutines.delay

class RandomDelayFetcher : UserSessionManager {

    override suspend fun awaitRandomDelay(): List<Any> {
        val delay = Random.nextLong(2000L..5000L)
        delay(delay)
        return emptyList()
    }
}
