package unnamed

import com.seldevel.data.MoshiConfiguration
import com.seldevel.data.remote.seldevel.request.ActivityRequest
import kotlinx.coroutines.sync.withLock

/**
 * Stores and dispatches an Activity Request.
 */
internal class ActivityRequestSync(
    private val request: ActivityRequest,
    private val owner: ActivityRepository
) {

    /**
     * Executes sync.
     */
    suspend fun sync(): Any? {
        // store the activity request locally
        val entity = ActivityStorage(
            requestId = request.h(),
            accountId = request.b(),
            userId = request.l(),
            postData = MoshiConfiguration.moshi.adapter(ActivityRequest::class.java).toJson(request),
            userSignature = request.m()
        )

        // Make a copy of all pending activity requests and add the current one.
        val pendingList = mutableListOf<ActivityStorage>()

        // take a lock here so that the pending ids and the storage are updated atomically
        owner.mutex.withLock {
            // add the Activity to the set of pending ids
            owner.pendingIds.add(request.h())
            // The insert happens before all(), and the new id is already pending, so the new
            // entity is left out of removeList and only added once, last.
            owner.storage.insert(entity)
            val items = owner.storage.all()
            // Only stored items no other sync has claimed are picked up.
            val removeList = items.filter {
                owner.pendingIds.contains(it.requestId).not()
            }
            pendingList.addAll(owner.merge(removeList))
            pendingList.add(entity)
            // Merged ids are marked pending under the lock, so concurrent syncs won't send them
            // again.
            owner.pendingIds.addAll(pendingList.map { it.requestId })
        }

        // Send the pending items and return the result
        return owner.sendPending(pendingList, entity)
    }
}
