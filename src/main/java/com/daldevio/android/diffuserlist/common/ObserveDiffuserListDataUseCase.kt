/*
 * Turns the device's network connection state into a stream of diffuser-list responses. Each time
 * the state is connected, it subscribes to the repository's Rx diffuser stream through
 * observeHomeDiffusers, turns it into a Flow, debounces it and wraps each list in a success
 * response. Each time the state is disconnected, it emits one failed response with an empty list.
 * A newer connection state cancels whatever the previous one started.
 */
package com.daldevio.android.diffuserlist.common

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import io.reactivex.Flowable
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx3.asFlow
import java.util.concurrent.TimeUnit

@Factory
class ObserveDiffuserListDataUseCase constructor(
    private val networkStateObserver: NetworkStateObserver,
    private @ScopeId(name = "userSessionId") val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<ObserveDiffuserListDataUseCase.ObserveDiffuserListRequest, ObserveDiffuserListDataUseCase.ObserveDiffuserListResponse>(),
    Loggable {

    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "ObserveDiffuserListUseCaseV2"

    /**
     * Settles bursts of updates: a list is passed on only after 400 ms with no newer one. For
     * example, three updates 100 ms apart yield only the last.
     */
    private fun observeDiffusers(): Flow<ObserveDiffuserListResponse> {
        return observeHomeDiffusers()
            .flowOn(LocalDispatchers.IO)
            .debounce(400L)
            .mapLatest {
                ObserveDiffuserListResponse(true, it)
            }
    }

    /**
     * The second timeout argument gives the first item 60 seconds to arrive and later items no
     * limit, because Flowable.never never fires. If the first deadline is missed, the stream ends
     * with an error. onBackpressureLatest keeps only the newest list when the collector is slow.
     */
    private fun observeHomeDiffusers(vararg diffuserModels: DiffuserModel): Flow<List<Diffuser>> {
        return deviceStateRepository
            .observeDiffusers(*diffuserModels)
            .subscribeOn(RxSchedulers.io)
            .timeout(Flowable.timer(60000L, TimeUnit.MILLISECONDS, RxSchedulers.io)) { Flowable.never<Long>() }
            .compose(RxSchedulers.applyFlowableIoSchedulers())
            .onBackpressureLatest()
            .asFlow()
    }

    override fun executeUseCase(requestValues: ObserveDiffuserListRequest?): Flow<ObserveDiffuserListResponse> {
        return networkStateObserver.observeNetworkConnectionState().asFlow()
            .transformLatest {
                emitAll(
                    if (it) observeDiffusers()
                    else flowOf(ObserveDiffuserListResponse(false))
                )
            }
    }

    abstract class ObserveDiffuserListRequest : UseCase.RequestValues
    class ObserveDiffuserListResponse(
        val success: Boolean,
        val diffusers: List<Diffuser> = emptyList()
    ) : UseCase.ResponseValues
}
