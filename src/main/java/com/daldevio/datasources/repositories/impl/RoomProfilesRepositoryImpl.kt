/*
 * Exposes the room-profile REST endpoints through RoomProfilesRepository, with one instance per
 * "userSession" Koin scope. Each method calls one endpoint on apiProvider.roomProfileService and
 * passes the response through handleRestResponseWith, tagged with a call-type string and building
 * DefaultRetrofitHttpException on error. A Success becomes the method's return value, and a
 * Failure has its throwable rethrown. Only getRoomProfiles keeps state, a profile list cached
 * across calls on this instance that forceRefresh bypasses; the write methods leave it untouched.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.datasources.entity.RoomProfileDataModel
import com.daldevio.datasources.repositories.RoomProfilesRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.exception.DefaultRetrofitHttpException
import com.daldevio.rest.services.roomprofiles.ChangeDiffuserNameRequestEntity
import com.daldevio.rest.services.roomprofiles.RoomProfileExperimentRequestEntity
import com.daldevio.rest.services.roomprofiles.RoomProfileRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponseWith

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

import unnamed.toRoomProfileDataModel

/**
 * Because the instance is scoped to "userSession", the cached profiles last as long as that scope.
 */
@Scoped(binds = [RoomProfilesRepository::class])
@Scope(name = "userSession")
class RoomProfilesRepositoryImpl(
    val apiProvider: ApiProvider,
) : RoomProfilesRepository {

    /**
     * Stays null until the first fetch that returns at least one profile, and nothing here resets
     * it to null.
     */
    private var roomProfileDataCache: List<RoomProfileDataModel>? = null

    override suspend fun changeDiffuserName(deviceId: String, name: String): Boolean {

        return when (
            val response = apiProvider
                .roomProfileService
                .changeDiffuserName(
                    deviceId = deviceId,
                    params = ChangeDiffuserNameRequestEntity(name = name),
                )
                .handleRestResponseWith("com.daldevio.android.call_type.change_diffuser_name") { DefaultRetrofitHttpException(it) }
        ) {
            is Success -> {
                // A Success whose body or success flag is null yields false rather than throwing.
                response.value?.success ?: false
            }
            is Failure -> {
                // HTTP and transport errors reach the caller as exceptions, never as a false
                // result.
                throw response.throwable
            }
        }
    }

    override suspend fun getRoomProfiles(
        forceRefresh: Boolean
    ): List<RoomProfileDataModel> {

        // Serve the cached profiles unless a refresh is requested
        val cache = roomProfileDataCache
        // When forceRefresh is true, the network is called even if a cached list exists.
        if (cache != null && !forceRefresh) {
            return cache
        }

        return when (
            val response = apiProvider
                .roomProfileService
                .getRoomProfile()
                .handleRestResponseWith("com.daldevio.android.call_type.get_room_profiles") { DefaultRetrofitHttpException(it) }
        ) {
            is Success -> {
                val fetchResult =
                    response.value?.map { it.toRoomProfileDataModel() }
                        ?: emptyList()
                // An empty result is returned but not cached. For example, if three profiles are
                // cached and a forced refresh returns none, the caller gets an empty list while
                // the three stay cached for later non-forced calls.
                if (fetchResult.isNotEmpty()) {
                    roomProfileDataCache = fetchResult
                }
                fetchResult
            }
            is Failure -> {
                throw response.throwable
            }
        }
    }

    /**
     * The same Success and Failure handling as changeDiffuserName applies, using the experiment
     * call-type tag.
     */
    override suspend fun postRoomProfileExperiment(deviceId: String, optIn: Boolean): Boolean {

        return when (
            val response = apiProvider
                .roomProfileService
                .postRoomProfileExperiment(
                    deviceId,
                    params = RoomProfileExperimentRequestEntity(optIn)
                ).handleRestResponseWith("com.daldevio.android.call_type.post_room_profiles_experiment") { DefaultRetrofitHttpException(it) }
        ) {
            is Success -> {
                response.value?.success ?: false
            }
            is Failure -> {
                throw response.throwable
            }
        }
    }

    /**
     * The nullable size and height go into RoomProfileRequestEntity unchanged, and a successful
     * post does not refresh the profile cache.
     */
    override suspend fun postRoomProfiles(
        deviceId: String,
        size: Long?,
        height: Long?,
        name: String,
        type: String
    ): Boolean {

        return when (
            val response = apiProvider
                .roomProfileService
                .postRoomProfile(
                    deviceId,
                    params = RoomProfileRequestEntity(
                        name = name,
                        type = type,
                        size = size,
                        height = height
                    )
                ).handleRestResponseWith("com.daldevio.android.call_type.post_room_profiles") { DefaultRetrofitHttpException(it) }
        ) {
            is Success -> {
                response.value?.success ?: false
            }
            is Failure -> {
                throw response.throwable
            }
        }
    }
}
