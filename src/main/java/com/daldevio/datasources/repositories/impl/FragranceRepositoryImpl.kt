/*
 * Keeps the full home fragrance list in an in-memory map, loaded from the fragrance API once per
 * user session, and answers lookups from that map. Cache-backed flows go through
 * executeAfterGettingValue. It acts at once on a filled cache, or triggers getAllFragrancesFromApi
 * and waits on the replayed shared flow for success or failure. Car fragrance, remaining
 * percentage and suggestions are direct API calls that rethrow Failure results. clearData empties
 * the map and cancels tasks, so the next lookup loads again.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.TaskManager
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import timber.log.Timber
import unnamed.toDataFragranceEntity

@Scope(name = "userSession")
@Scoped(binds = [FragranceRepository::class])
class FragranceRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val taskManager: TaskManager = TaskManager()
) : FragranceRepository, Loggable {
    override val domain = Domain.DATASOURCES
    override val fileName = "FragranceRepository"
    private val fragranceCache = mutableMapOf<String, DataFragranceEntity>()
    /**
     * Replays only the latest load result, so a collector that subscribes after the load finishes
     * still receives it.
     */
    private val fragrancesSubject =
        MutableSharedFlow<Result<Map<String, DataFragranceEntity>>>(replay = 1)

    override fun startDataObserver() {
        // The isRunning check uses the same key that getAllFragrancesFromApi runs under, so a
        // caller arriving mid-load does not start a second load.
        if (fragranceCache.isEmpty() && !taskManager.isRunning(ALL_FRAGRANCES_CALL_TYPE)) {
            getAllFragrancesFromApi()
        }
    }

    override fun stopDataObserver() {
        taskManager.disposeAll()
    }

    /**
     * A filled cache runs action once. Otherwise, collecting the shared flow does not end by
     * itself, so action runs again on every later emission. Failures go to onError, which ignores
     * them by default.
     */
    private suspend fun executeAfterGettingValue(action: suspend () -> Unit, onError: suspend (Throwable) -> Unit = {}) {
        if (fragranceCache.isNotEmpty()) {
            action()
            return
        }

        startDataObserver()
        fragrancesSubject.collect {
            if (it.isSuccess) {
                action()
            } else {
                it.exceptionOrNull()?.let { throwable -> onError(throwable) }
            }
        }
    }

    override fun clearData() {
        // Emptying the map first makes startDataObserver fetch again on the next lookup.
        fragranceCache.clear()
        stopDataObserver()
    }

    override suspend fun getAllHomeFragrances(): Flow<List<DataFragranceEntity>> {
        return flow {
            executeAfterGettingValue(action = {
                emit(fragranceCache.values.toList())
            })
        }
    }

    override suspend fun getHomeFragrance(fragranceCode: String?): Flow<DataFragranceEntity?> {
        return flow {
            executeAfterGettingValue(action = {
                val fragrance = fragranceCode?.take(3)?.takeIf { it.isNotEmpty() }?.let {
                    fragranceCache.getOrDefault(it, DataFragranceEntity.UNSET_FRAGRANCE)
                }
                emit(fragrance)
            }, onError = {
                throw it
            })
        }
    }

    override suspend fun observeHomeFragrance(fragranceCode: String?): Flow<DataFragranceEntity?> {
        return flow {
            executeAfterGettingValue(action = {
                emit(fragranceCode?.takeIf { it.isNotEmpty() }?.let {
                    fragranceCache.getOrDefault(it, DataFragranceEntity.UNSET_FRAGRANCE)
                })
            }, onError = {
                throw it
            })
        }
    }

    override suspend fun getCarFragrance(fragranceCode: String): DataFragranceEntity? {
        val response = apiProvider.fragranceService.getCarFragrance(fragranceCode)
        return when (val result = response.handleRestResponse(CAR_FRAGRANCE)) {
            is Success -> {
                Timber.i(this, "Car fragrance $fragranceCode fetched")
                // Only the first fragrance in the response is used; an empty list or missing body
                // gives null.
                result.value?.fragrances?.firstOrNull()?.toDataFragranceEntity()
            }
            is Failure -> throw result.throwable
        }
    }

    override suspend fun getFragrancePercentageRemaining(vialId: String): Int {
        val response = apiProvider.fragranceService.getFragrancePercentageRemaining(vialId)
        // A missing body or missing percentage reads as 0.
        return when (val result = response.handleRestResponse(FRAGRANCE_REMAINING)) {
            is Success -> result.value?.percentageRemaining ?: 0
            is Failure -> throw result.throwable
        }
    }

    override suspend fun getFragrancesSuggestions(): List<DataFragranceEntity> {
        val response = apiProvider.fragranceService.suggestFragrances()
        return when (val result = response.handleRestResponse(FRAGRANCE_SUGGESTION)) {
            is Success -> result.value?.suggestedFragrances?.mapNotNull {
                // first() takes one value and cancels the cache flow. mapNotNull drops only the
                // nulls from null or empty codes, while unknown codes come back as
                // UNSET_FRAGRANCE.
                getHomeFragrance(it).first()
            } ?: emptyList()
            is Failure -> throw result.throwable
        }
    }

    internal fun getAllFragrancesFromApi() {
        // Dropping the replayed result means a collector subscribing during this load waits for
        // its outcome instead of acting on an earlier one.
        fragrancesSubject.resetReplayCache()
        taskManager.executeSafely(ALL_FRAGRANCES_CALL_TYPE) {
            try {
                val response = apiProvider.fragranceService.getAllFragrances()
                when (val result = response.handleRestResponse(ALL_HOME_FRAGRANCES)) {
                    is Success -> {
                        // Entries are merged into the existing map rather than replacing it, and a
                        // repeated vial code keeps the last entry.
                        result.value?.fragrances?.map {
                            it.toDataFragranceEntity()
                        }?.forEach { fragrance ->
                            fragranceCache[fragrance.fragranceVialCode] = fragrance
                        }
                        Timber.i(this@FragranceRepositoryImpl, "All fragrances loaded from API ${fragranceCache.size}")
                        // The cache map itself is emitted; collectors read fragranceCache directly
                        // rather than this value.
                        fragrancesSubject.tryEmit(Result.success(fragranceCache))
                    }
                    is Failure -> throw result.throwable
                }
            } catch (e: Exception) {
                Timber.e(this@FragranceRepositoryImpl, "Error fetching fragrances from API", e)
                // Any exception, including a rethrown Failure, becomes a failed Result, which
                // getHomeFragrance and observeHomeFragrance rethrow.
                fragrancesSubject.tryEmit(Result.failure(e))
            }
        }
    }

}

/**
 * Call-type keys passed to handleRestResponse; ALL_FRAGRANCES_CALL_TYPE also names the load task
 * in TaskManager.
 */
const val CAR_FRAGRANCE = "com.daldevio.android.call_type.get_car_fragrance"
const val FRAGRANCE_REMAINING = "com.daldevio.android.call_type.get_fragrance_percentage_remaining"
const val FRAGRANCE_SUGGESTION = "fragrance_suggest_call_type"
const val ALL_FRAGRANCES_CALL_TYPE = "com.daldevio.android.call_type.get_all_fragrances_from_api"
const val ALL_HOME_FRAGRANCES = "com.daldevio.android.call_type.get_all_home_fragrances"
