/*
 * Immutable record tying an activity payload and optional user signature to a request, account and
 * user, stamped with creation time.
 */
package unnamed

import java.util.Date
import java.util.UUID

internal data class ActivityStorage(
    val requestId: UUID,
    val accountId: String,
    val userId: String,
    val data: String,
    val userSignature: String?,
    val created: Date = Date()
)
