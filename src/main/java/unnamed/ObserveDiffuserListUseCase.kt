/*
 * Turns connectivity state and the repository's diffuser stream into success-flagged responses.
 * While online, the diffuser list is observed, debounced and emitted as a success. While offline,
 * a single failure response with no diffusers is emitted. The Rx work is subscribed on the IO
 * scheduler and the flows run on the IO dispatcher.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import io.reactivex.rxjava3.core.Flowable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx3.asFlow

@Suppress("ComplexMethod")
class ObserveDiffuserListUseCase(
    private val networkStateObserver: NetworkStateObserver,
    private val deviceStateRepository: DeviceStateRepository,
) : FlowUseCase<ObserveDiffuserListUseCase.ObserveRequestValues, ObserveDiffuserListUseCase.ObserveResponseValues>(), Loggable {
    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "ObserveDiffuserListUseCaseV2"

    /**
     * Whatever validate does with the request happens at call time, before any collector
     * subscribes, and the request goes no further.
     */
    override fun executeUseCase(requestValues: ObserveRequestValues?): Flow<ObserveResponseValues> {
        validate(requestValues)
        return observeDiffusersWhenOnline(null)
    }

    class ObserveResponseValues(
        val success: Boolean,
        val diffusers: List<Diffuser> = listOf(),
    ) : UseCase.ResponseValues

    abstract class ObserveRequestValues : UseCase.RequestValues

    /**
     * Repeated identical connectivity values are dropped so they don't restart the inner flow.
     * flatMapLatest cancels the running inner flow on each change, so going offline stops
     * observing the repository.
     */
    private fun observeDiffusersWhenOnline(
        requestValues: ObserveRequestValues?,
    ): Flow<ObserveResponseValues> =
        networkStateObserver
            .observeNetworkConnectionState()
            .distinctUntilChanged()
            .asFlow()
            .flowOn(LocalDispatchers.IO)
            .flatMapLatest { networkActive ->
                if (networkActive) {
                    observeDiffuserList()
                } else {
                    flowOf(ObserveResponseValues(success = false))
                }
            }

    /**
     * A list is forwarded only after 400 ms pass with no newer one, so a burst of updates yields
     * just the last. If the first list takes over 60 seconds, the Rx timeout error ends this flow.
     */
    private fun observeDiffuserList() =
        loadDiffusers()
            .flowOn(LocalDispatchers.IO)
            .debounce(400)
            .map { diffusers -> ObserveResponseValues(success = true, diffusers = diffusers) }

    // Only the first emission is subject to the timeout; later items never time out.
    private fun loadDiffusers(vararg models: DiffuserModel) =
        deviceStateRepository
            .observeDiffusers(*models)
            .subscribeOn(RxSchedulers.io)
            .timeout(
                Flowable.timer(60000L, TimeUnit.MILLISECONDS, RxSchedulers.io),
            ) { Flowable.never<Any>() }
            .compose(RxSchedulers.applyFlowableIoSchedulers())
            .toObservable()
            .asFlow()
}
