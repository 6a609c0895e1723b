/*
 * Turns connectivity changes from networkStateObserver into a Flow of ObserveNetworkStateResponse
 * values. Each change starts a timer whose delay depends on the reported state. When the timer
 * fires, the device is asked directly whether it is online, so the emitted flag comes from
 * NetworkUtility.isOnline() rather than from the observer. The Rx chain runs on the IO schedulers,
 * and the resulting Flow is moved onto the IO dispatcher.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import unnamed.Observable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.rx2.asFlow

class BleDeviceService(
    private val networkStateObserver: NetworkStateObserver
) : FlowUseCase<UseCase.RequestValues, BleDeviceService.ObserveNetworkStateResponse>(), Loggable {

    companion object {
        /**
         * This is 3000 milliseconds, and the wait applies only after a disconnected event.
         */
        private const val DEFAULT_NETWORK_CHANGE_DELAY = (1000 * 3).toLong()
    }

    override val domain = Domain.MOBILE

    override val fileName = "ObserveNetworkStateUseCase"

    abstract class ObserveNetworkStateRequest : UseCase.RequestValues {}

    class ObserveNetworkStateResponse(val connected: Boolean) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: UseCase.RequestValues): Flow<ObserveNetworkStateResponse> {
        // The request values are validated but not passed on; observe ignores its argument, so
        // null is supplied.
        ArgumentValidator.check(requestValues)
        return observe(null)
    }

    fun observe(requestValues: ObserveNetworkStateRequest?): Flow<ObserveNetworkStateResponse> {

        return networkStateObserver.observeNetworkConnectionState()
            .flatMap { isConnected ->
                delayedConnectionCheck(DEFAULT_NETWORK_CHANGE_DELAY, isConnected)
            }.compose(RxSchedulers.applyObservableIoSchedulers())
            .map { isConnected ->
                ObserveNetworkStateResponse(isConnected)
            }.asFlow()
            .flowOn(LocalDispatchers.IO)
    }

    private fun delayedConnectionCheck(delay: Long, isConnected: Boolean): Observable<Boolean> {
        // When disconnected, wait before re-checking whether the device is online
        val observable = Observable.timer(
            if (isConnected) 0 else delay,
            TimeUnit.MILLISECONDS
        )
        return observable.map {
            return@map checkOnline(it)
        }
    }

    /**
     * The timer tick is unused; the result depends only on the online check made at the moment the
     * timer fires.
     */
    private fun checkOnline(it: Long): Boolean {
        return NetworkUtility.isOnline()
    }
}
