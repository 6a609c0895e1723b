/*
 * Streams a list of mini diffuser companions that follows network connectivity. Each connectivity
 * change restarts the pipeline. When offline, it yields a single response marked not connected,
 * with an empty list. When online, it subscribes to the repository's diffuser stream, which runs
 * on IO, is debounced by 400 ms, is mapped to MiniDiffuserCompanion values and has repeats removed
 * before reaching the collector.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.MiniDiffuserCompanion
import com.daldevio.datasources.entity.diffuser.toMiniDiffuserCompanion
import com.daldevio.datasources.repositories.DeviceStateRepository

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.reactive.asFlow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

import io.reactivex.Flowable

@Factory
class ObserveMiniDiffuserCompanionListDataUseCase(
    private val networkStateObserver: NetworkStateObserver,
    @ScopeId(name = "userSessionId")
    private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<
    ObserveMiniDiffuserCompanionListDataUseCase.CompanionListRequest,
    ObserveMiniDiffuserCompanionListDataUseCase.CompanionListResponse,
    >(),
    Loggable {
    /**
     * Builds the online branch. flowOn moves only the upstream repository work to IO.
     * debounce(400) emits a list only after 400 ms without a newer one, so three updates 100 ms
     * apart yield just the last. mapLatest cancels an unfinished mapping when a new list arrives.
     * distinctUntilChanged relies on CompanionListResponse being a data class, so equal results
     * are skipped.
     */
    private fun observeDiffusers(): Flow<CompanionListResponse> {
        return observeHomeDiffusers()
            .flowOn(LocalDispatchers.IO)
            .debounce(400)
            .mapLatest { diffusers ->
                CompanionListResponse(
                    connected = true,
                    diffusers = diffusers.map { diffuser ->
                        diffuser.toMiniDiffuserCompanion()
                    }
                )
            }
            .distinctUntilChanged()
    }

    /**
     * Called here with no models, so an empty array is spread into the repository call.
     * onBackpressureLatest keeps only the newest list when the collector falls behind.
     */
    private fun observeHomeDiffusers(vararg diffuserModels: DiffuserModel): Flow<List<Diffuser>> {
        return deviceStateRepository.observeDiffusers(*diffuserModels)
            .subscribeOn(RxSchedulers.io)
            .timeout(Flowable.timer(60_000, TimeUnit.MILLISECONDS, RxSchedulers.io)) {
                // The timer guards only the first item: if none arrives within 60,000 ms the
                // stream errors, while Flowable.never sets no limit between later items.
                Flowable.never<Long>()
            }
            .compose(RxSchedulers.applyFlowableIoSchedulers())
            .onBackpressureLatest()
            .asFlow()
    }

    /**
     * The request is never read, so null is accepted. transformLatest cancels the current inner
     * flow on every connectivity value. For true, false, true the collector sees a diffuser
     * stream, then one disconnected response, then a fresh subscription whose 60-second first-item
     * limit starts over.
     */
    override fun executeUseCase(requestValues: CompanionListRequest?): Flow<CompanionListResponse> {
        return networkStateObserver.observeNetworkConnectionState().asFlow()
            .transformLatest { connected ->
                emitAll(
                    if (!connected) flowOf(CompanionListResponse(
                        connected = false,
                    )) else observeDiffusers()
                )
            }
    }

    /**
     * Declares no members and is abstract, so a subclass is needed to create an instance.
     */
    abstract class CompanionListRequest : UseCase.RequestValues

    /**
     * The disconnected response relies on the empty-list default for diffusers.
     */
    data class CompanionListResponse(
        val connected: Boolean,
        val diffusers: List<MiniDiffuserCompanion> = emptyList()
    ) : UseCase.ResponseValues

    override val domain: Domain
        get() = Domain.MOBILE

    override val fileName: String
        get() = "ObserveMiniDiffuserCompanionListDataUseCase"
}
