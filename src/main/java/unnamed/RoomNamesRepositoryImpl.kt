/*
 * Fetches room names once through ApiProvider, converts each name with toEmojiString, and keeps
 * the result in memory so later calls skip the request. A failed call rethrows its throwable and
 * caches nothing.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.utility.toEmojiString
import com.daldevio.rest.services.devicedata.GetRoomNamesResponseEntity

class RoomNamesRepositoryImpl(
    private val apiProvider: ApiProvider
) : RoomNamesRepository, Loggable {

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "RoomNamesRepositoryImpl"
    /**
     * Null until the first successful fetch; nothing here clears it.
     */
    private var roomNamesCache: List<RoomName>? = null

    override suspend fun getRoomNames(): List<RoomName> {
        // Copied to a local so the null check and return see one value.
        val cached = roomNamesCache
        if (cached != null) {
            return cached
        } else {
            val callResult = apiProvider.request().build(false).call("com.daldevio.android.call_type.get_room_names")
            when (callResult) {
                is ErrorResult -> throw callResult.throwable
                is SuccessResult -> {
                    Logger.i(this, "Room names fetched")
                    val response = callResult.data!! as GetRoomNamesResponseEntity
                    val transformed = response.roomNameData.map { item ->
                        RoomName(
                            name = item.name.toEmojiString(),
                            type = item.type
                        )
                    }
                    // Stored only on success, so errors cause a fresh request next time.
                    roomNamesCache = transformed
                    return transformed
                }
            }
        }
    }
}
