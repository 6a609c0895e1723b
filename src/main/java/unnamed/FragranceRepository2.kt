/*
 * Keeps an in-memory map of fragrances keyed by vial code and exposes lookups on it as coroutine
 * flows. A remote feature flag chooses whether the map is filled from an HTTP API or from a
 * Firebase reactive stream. Observers go through collectSafely: they emit at once when the map has
 * entries; otherwise they start a refresh and wait on a shared flow that every load, change or
 * failure pushes a Result into. Either source hands over to the other when it fails while the map
 * is still empty and the flag's errorHandlingSource names the other source. taskManager holds the
 * running jobs and the Firebase disposable, and clear or unsubscribe drops them.
 */
package unnamed

import com.daldevio.base.entities.FragranceDataSourceEnum
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.TaskManager
import com.daldevio.firebase.entity.FragranceEntity
import unnamed.Disposable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import org.reactivestreams.Publisher
import org.reactivestreams.Subscription
import timber.log.Timber

class FragranceRepository2(
    private val fragrancesReference: FragrancesReference,
    private val apiProvider: ApiProvider,
    private val taskManager: TaskManager = TaskManager(),
) : FragranceRepository, Loggable {
    /**
     * Written from taskManager jobs and from Rx callbacks on the io scheduler. Each emission
     * passes this same map instance, not a snapshot.
     */
    private val fragrances = mutableMapOf<String, FragranceEntity2>()
    /**
     * A replay of 1 means an observer that starts collecting after a load still receives the
     * latest result straight away.
     */
    private val fragranceFlow = MutableSharedFlow<Result<Map<String, FragranceEntity2>>>(1)
    /**
     * Read once when the repository is built, so a later flag change does not affect this
     * instance.
     */
    private val dataSource = FeatureFlags.Remote.useApiAsFragranceDataSource
    /**
     * Non-null while a Firebase stream is active, which stops refreshIfNeeded from starting a
     * second one.
     */
    private var subscription: Disposable? = null

    /**
     * Emptying the map and disposing tasks makes the next observer trigger a fresh load.
     */
    override fun clear() {
        fragrances.clear()
        unsubscribe()
    }

    override suspend fun observeAllFragrances(): Flow<List<FragranceEntity2>> {
        return flow {
            collectSafely { emit(fragrances.values.toList()) }
        }
    }

    override suspend fun observeFragrancePrefix(prefix: String?): Flow<FragranceEntity2?> {
        return flow {
            collectSafely {
                // Only the last three characters are used as the key: "AB1234" looks up "234",
                // "12" looks up "12", and an empty or null prefix emits null. An unknown key emits
                // UNSET_FRAGRANCE rather than null.
                val uniqueCode = prefix?.takeLast(3)?.takeIf { it.isNotEmpty() }
                emit(uniqueCode?.let {
                    fragrances.getOrDefault(it, FragranceEntity2.UNSET_FRAGRANCE)
                })
            }
        }
    }

    override suspend fun observeFragranceByCode(code: String?): Flow<FragranceEntity2?> {
        return flow {
            // This is the only observer that rethrows, so a failed load ends the flow with that
            // exception. The other observers ignore failures and keep waiting.
            collectSafely(
                action = {
                    emit(code?.takeIf { it.isNotEmpty() }
                        ?.let { fragrances.getOrDefault(it, FragranceEntity2.UNSET_FRAGRANCE) })
                },
                onError = {
                    throw it
                }
            )
        }
    }

    override suspend fun fetchCarFragrance(fragranceCode: String?): FragranceEntity2? {
        return when (val result = safeApiCall(apiProvider.fragranceService().getCarFragrance(fragranceCode), "com.daldevio.android.call_type.get_car_fragrance")) {
            is CallSuccess -> {
                Timber.i(this, "Car fragrance $fragranceCode fetched")
                // Returns the first fragrance in the response, or null when the body or the list
                // is missing or empty.
                result.data?.fragrances?.firstOrNull()?.toFragranceEntity2()
            }
            is ErrorState -> throw result.throwable
        }
    }

    /**
     * Does nothing once the map has data. The launch returns before any loading finishes.
     */
    override fun refreshIfNeeded() {
        taskManager.launch {
            if (fragrances.isEmpty()) {
                // The running-task check matches the call type that fetchAllFromApi registers, so
                // an API load already in flight is not started twice.
                if (dataSource == FragranceDataSourceEnum.API && !taskManager.isRunning("com.daldevio.android.call_type.get_all_fragrances_from_api")) {
                    fetchAllFromApi()
                } else if (dataSource == FragranceDataSourceEnum.FIREBASE && subscription == null) {
                    observeFirebaseFragrances()
                }
            }
        }
    }

    override fun unsubscribe() {
        taskManager.disposeAll()
        subscription = null
    }

    /**
     * observeAll delivers the full list, and flatMap then switches to the per-document change
     * stream returned by onFirebaseLoaded. retry(5) resubscribes up to five times, each time
     * repeating the full load. Only a further error reaches onFirebaseError.
     */
    fun observeFirebaseFragrances() {
        val disposable = fragrancesReference
            .observeAll()
            .subscribeOn(RxSchedulers.io)
            .onBackpressureLatest()
            .flatMap { optional ->
                onFirebaseLoaded(optional)
            }
            .retry(5)
            .doOnSubscribe { onObserverSubscribed(it) }
            .doOnCancel { onObserverUnsubscribed() }
            .subscribe(
                { fragranceChange -> onFragranceChanged(fragranceChange) },
                { throwable ->
                    onFirebaseError(throwable)
                }
            )

        // Registering the disposable lets unsubscribe dispose this stream along with the other
        // tasks.
        taskManager.registerDisposable(disposable)
        subscription = disposable
    }

    private fun onFirebaseLoaded(optionalFragranceList: Optional<List<FragranceEntity>>): Publisher<StoreEvent<FragranceEntity>> {
        // Entries are overwritten by vial code but never removed here. An empty Optional leaves
        // the map unchanged and still emits success.
        if (!optionalFragranceList.isEmpty) {
            optionalFragranceList.get().forEach {
                fragrances[it.fragranceVialCode] = it.toFragranceEntity2()
            }
        }

        Timber.i(this, "All fragrances loaded from Firebase ${fragrances.size}")

        fragranceFlow.tryEmit(Result.success(fragrances))
        // After the initial load, keep listening to the individual changes.
        return fragrancesReference
            .observeChanges(null)
            .observeOn(RxSchedulers.io)
    }

    private fun onFirebaseError(e: Throwable) {
        Timber.e(this, "Fragrance observer error", e)
        // Only an empty cache with API as the error source switches to the API. Otherwise the
        // failure is published, and clearing subscription lets a later refreshIfNeeded restart
        // Firebase.
        if (fragrances.isEmpty() && dataSource.errorHandlingSource == FragranceDataSourceEnum.API) {
            Timber.w(this, "Firebase failed. Fragrances are being loaded from API.")
            taskManager.launch { fetchAllFromApi() }
        } else {
            fragranceFlow.tryEmit(Result.failure(e))
            subscription = null
        }
    }

    private fun onObserverSubscribed(d: Subscription) {
        Timber.d(this, "Fragrance observer subscribed")
    }

    private fun onObserverUnsubscribed() {
        Timber.d(this, "Fragrance observer unsubscribed")
    }

    private fun onFragranceChanged(fragranceChange: StoreEvent<FragranceEntity>) {
        val fragrance = fragranceChange.value

        when (fragranceChange.type) {
            StoreEventType.ADDED -> {
                // An ADDED event for a code already in the map is ignored, whereas CHANGED
                // overwrites the entry.
                if (fragrance != null && fragrances[fragrance.fragranceVialCode] == null) {
                    fragrances[fragrance.fragranceVialCode] =
                        fragrance.toFragranceEntity2()

                    fragranceFlow.tryEmit(Result.success(fragrances))
                }
            }

            StoreEventType.CHANGED -> {
                fragranceChange.value
                    ?.let {
                        fragrances[it.fragranceVialCode] = it.toFragranceEntity2()
                        fragranceFlow.tryEmit(Result.success(fragrances))
                    }
            }

            StoreEventType.REMOVED -> {
                val fragranceVialCode = fragranceChange.value?.fragranceVialCode
                if (fragranceVialCode != null) {
                    fragrances.remove(fragranceVialCode)
                } else {
                    // Without a fragrance in the event, remove the single fragrance whose document id matches the event key.
                    val fragrancesByDocumentId = fragrances.filter { f -> f.value.id == fragranceChange.key }
                    // When zero or several entries match the document id, nothing is removed, but
                    // success is still emitted below.
                    if (fragrancesByDocumentId.count() == 1) {
                        fragrances.remove(fragrancesByDocumentId.keys.first())
                    }
                }

                fragranceFlow.tryEmit(Result.success(fragrances))
            }

            // MOVED events change nothing and emit nothing.
            StoreEventType.MOVED -> {}
        }
    }

    private suspend fun collectSafely(
        action: suspend () -> Unit,
        onError: suspend (Throwable) -> Unit = {}
    ) {
        // When the map has data, the action runs once and the flow completes. Otherwise collection
        // never ends and the action reruns on every later success, starting with any replayed
        // value.
        if (fragrances.isNotEmpty()) {
            action()
        } else {
            refreshIfNeeded()
            fragranceFlow.collect(ResultCollector(action, onError))
        }
    }

    suspend fun fetchAllFromApi() {
        // Uses the call type that refreshIfNeeded checks before starting another API load.
        taskManager.executeSafely(
            callType = "com.daldevio.android.call_type.get_all_fragrances_from_api",
        ) {
            try {
                when (val result = safeApiCall(apiProvider.fragranceService().getAllHomeFragrances(), "com.daldevio.android.call_type.get_all_home_fragrances")) {
                    is CallSuccess -> {
                        result.data?.fragrances
                            ?.map {
                                it.toFragranceEntity2()
                            }
                            ?.forEach {
                                // Merges into the existing map without removing entries the
                                // response lacks. Null data still emits success with the map as it
                                // was.
                                fragrances[it.fragranceVialCode] = it
                            }

                        Timber.i(this, "All fragrances loaded from API ${fragrances.size}")

                        fragranceFlow.tryEmit(Result.success(fragrances))
                    }

                    is ErrorState -> {
                        throw result.throwable
                    }
                }
            } catch (e: Exception) {
                Timber.e(this, "Error fetching fragrances from API", e)

                // Mirrors onFirebaseError: an empty cache with FIREBASE as the error source starts
                // the Firebase stream instead of publishing the failure.
                if (fragrances.isEmpty() && dataSource.errorHandlingSource == FragranceDataSourceEnum.FIREBASE) {
                    Timber.w(this, "API failed. Fragrances are being loaded from Firebase.")
                    observeFirebaseFragrances()
                } else {
                    fragranceFlow.tryEmit(Result.failure(e))
                }
            }
        }
    }

    private class ResultCollector<T>(
        private val action: suspend () -> Unit,
        private val onError: suspend (Throwable) -> Unit,
    ) : FlowCollector<Result<T>> {
        /**
         * The Result payload is ignored. The action reads the map directly, so only success or
         * failure matters here.
         */
        override suspend fun emit(value: Result<T>) {
            if (value.isSuccess) action()
            else value.exceptionOrNull()?.let { onError(it) }
        }
    }

    override val domain = Domain.DATASOURCES
    override val fileName = "FragranceRepository"
}
