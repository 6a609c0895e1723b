/*
 * Loads room names from the device data service and keeps them in memory for the user session. The
 * first successful call maps each entry, converting its name with toEmojiString, and stores the
 * list. Later calls return that list without a request. A failed request throws its throwable and
 * leaves the cache unset, so the next call retries.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.utility.toEmojiString
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.repositories.RoomNamesRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.devicedata.GetRoomNamesResponseEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import timber.log.Timber

@Scope(name = "userSession")
@Scoped(binds = [RoomNamesRepository::class])
class RoomNamesRepositoryImpl(
    private val apiProvider: ApiProvider
) : RoomNamesRepository, Loggable {
    /**
     * Null means not yet loaded. An empty list is cached too, since only null triggers a fetch.
     * Concurrent first calls each send a request, and the last to finish sets the cache.
     */
    private var roomNamesCache: List<DiffuserNameData>? = null
    override val domain = Domain.DATASOURCES
    override val fileName: String = "RoomNamesRepositoryImpl"

    override suspend fun getRoomNames(): List<DiffuserNameData> {
        roomNamesCache?.let {
            return it
        }

        val service = apiProvider.deviceDataService
        val endpoint = service.getRoomNamesAsync(false)

        return when (val result = endpoint.handleRestResponse("com.daldevio.android.call_type.get_room_names")) {
            is Success -> {
                Timber.i(this, "Room names fetched")
                val value: GetRoomNamesResponseEntity = result.value!!
                // Only the name is converted; type is copied as is. The cache is assigned after
                // mapping completes, so an exception during mapping caches nothing.
                value.roomNameData.map { names -> DiffuserNameData(
                        name = names.name.toEmojiString(),
                        type = names.type
                    ) }.also { names ->
                    roomNamesCache = names
                }
            }
            is Failure -> throw result.throwable
        }
    }
}
