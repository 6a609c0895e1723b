package com.daldevio.datasources.usecase

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.OtaStatusEnum
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.timeout
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import timber.log.Timber
import kotlin.time.Duration.Companion.seconds

@Factory
class ObserveDiffuserUpdateUseCase(
    @ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository,
) : FlowUseCase<ObserveDiffuserUpdateUseCase.DiffuserUpdateRequest, ObserveDiffuserUpdateUseCase.DiffuserUpdateResult>(),
    Loggable {
    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "ObserveDiffuserUpdateUseCase"

    override fun executeUseCase(
        requestValues: DiffuserUpdateRequest?,
    ): Flow<DiffuserUpdateResult> =
        // This `callbackFlow` will emit updates on the OTA process for a specific diffuser.
        callbackFlow<DiffuserUpdateResult> {
            // The job runs in the request's scope rather than in this producer, so closing the
            // flow does not stop it by itself. awaitClose below cancels it and keeps the channel
            // open until then.
            withRequestValues(requestValues) { request ->
                // Ensure the flow observations are launched within the provided CoroutineScope
                val job = request.coroutineScope.launch {
                    // This flow is cold, so each stage below collects it again with a new
                    // repository subscription rather than sharing one.
                    val diffuserBaseFlow = deviceStateRepository.observeHomeDiffuser(request.diffuserId)
                        .asFlow()
                        .flowOn(LocalDispatchers.IO) // Ensure observations happen off the main thread
                        .mapNotNull {
                            // Skip updates that carry no diffuser.
                            if (!it.isEmpty()) it.get() else null
                        }
                        .distinctUntilChanged { old, new ->
                            // Emit only when the online status or the OTA info changes.
                            old.isOnline == new.isOnline && old.otaInfo == new.otaInfo
                        }
                    // The stages run in order: OTA progress, then offline, then online, and each
                    // takes one value. A stage that fails sends ERROR and completes empty, so the
                    // later stages never start and COMPLETE is never sent.
                    observeDiffuserOtaProgress(diffuserBaseFlow)
                        .transformLatest { progressResult ->
                            // After the OTA progress ends, the diffuser has to go offline and back online
                            // before the OTA is considered complete.
                            emitAll(observeDiffuserGoingOffline(diffuserBaseFlow))
                        }
                        .transformLatest {
                            emitAll(observeDiffuserGoingOnline(diffuserBaseFlow))
                        }
                        .collectLatest {
                            // This is reached only after the diffuser has come back online.
                            trySend(DiffuserUpdateResult(updateStatus = DiffuserUpdateStatus.COMPLETE))
                        }
                    this@callbackFlow.close()
                }

                // Cancel the observation job once the flow is closed.
                awaitClose {
                    job.cancel()
                }
            }
        }.distinctUntilChanged { old, new ->
            // Filter out duplicate status emissions, e.g., if it emits COMPLETE twice.
            old.updateStatus == new.updateStatus
        }

    /**
     * Returns at most one diffuser, the first update whose OTA is no longer in progress. Progress
     * statuses go straight to the channel, not through the returned flow. This stage has no
     * timeout.
     */
    private fun ProducerScope<DiffuserUpdateResult>.observeDiffuserOtaProgress(
        diffuserFlow: Flow<HomeDiffuser>,
    ): Flow<HomeDiffuser> {
        // The offline check runs before the wait for valid OTA data, so going offline fails even
        // before any status arrives.
        return diffuserFlow
            .onEach { progressUpdate ->
                // If the diffuser goes offline during the OTA progress stage, it is a failure case.
                progressUpdate.isOnline ||
                    throw IllegalStateException("Diffuser is offline during OTA observation")
            }
            .dropWhile { progressUpdate ->
                // Wait until a valid OTA status data is available from the repository.
                progressUpdate.otaInfo.otaStatusData == null ||
                    progressUpdate.otaInfo.otaStatusData.status == OtaStatusEnum.UNKNOWN
            }.onEach { progressUpdate ->
                Timber.i(this@ObserveDiffuserUpdateUseCase, "Observing OTA status")
                // The update that ends the progress also passes through here, so its status is
                // sent before the stage completes.
                progressUpdate.otaInfo.otaStatusData?.let { otaData ->
                    val status = DiffuserUpdateStatus.fromOtaStatusData(otaData)
                    // If the status from the diffuser returns an error, throw it.
                    (status != DiffuserUpdateStatus.ERROR) || throw IllegalStateException("Diffuser OTA failure")
                    // An ERROR status has already thrown above, so ERROR reaches the channel only
                    // from catch.
                    trySend(DiffuserUpdateResult(status))
                }
            }.dropWhile { progressUpdate ->
                // This causes the flow to keep consuming events until the OTA is no longer in progress,
                // either due to completion, failure, or other non progress states.
                progressUpdate.otaInfo.otaStatusData?.isOtaInProgress == true
            }
            .take(1) // We're waiting for the above OTA operation to complete
            .catch { error ->
                Timber.w(this@ObserveDiffuserUpdateUseCase, "Diffuser Update - OTA observation error", error)
                // The flow then completes without a value, so the offline stage never starts.
                trySend(DiffuserUpdateResult(updateStatus = DiffuserUpdateStatus.ERROR))
            }
    }

    /**
     * timeout is a preview API.
     */
    @OptIn(FlowPreview::class)
    private fun ProducerScope<DiffuserUpdateResult>.observeDiffuserGoingOffline(
        diffuserFlow: Flow<HomeDiffuser>,
    ): Flow<HomeDiffuser> {
        // The 20 seconds limit the wait for the first offline update, because dropWhile emits
        // nothing before it. A timeout is caught below and sent as ERROR.
        return diffuserFlow.dropWhile { diffuserUpdate ->
            // This causes the flow to keep consuming events until the diffuser is offline
            diffuserUpdate.isOnline
        }.timeout(20.seconds)
            .take(1) // We're waiting for the above offline operation to complete
            .catch { error ->
                Timber.w(
                    this@ObserveDiffuserUpdateUseCase,
                    "Diffuser Update - Diffuser going offline observation error",
                    error,
                )
                trySend(
                    DiffuserUpdateResult(
                        updateStatus = DiffuserUpdateStatus.ERROR,
                    ),
                )
            }
    }

    @OptIn(FlowPreview::class)
    private fun ProducerScope<DiffuserUpdateResult>.observeDiffuserGoingOnline(
        diffuserFlow: Flow<HomeDiffuser>,
    ): Flow<HomeDiffuser> {
        // The 40 seconds start once the offline update has been seen. After the OTA ends, the
        // whole wait is therefore at most about 20 + 40 = 60 seconds.
        return diffuserFlow.dropWhile { diffuserUpdate ->
            // This causes the flow to keep consuming events until the diffuser is online
            !diffuserUpdate.isOnline
        }.timeout(40.seconds)
            .take(1) // We're waiting for the above online operation to complete
            .catch { error ->
                Timber.w(
                    this@ObserveDiffuserUpdateUseCase,
                    "Diffuser Update - Diffuser going online observation error",
                    error,
                )
                trySend(
                    DiffuserUpdateResult(
                        updateStatus = DiffuserUpdateStatus.ERROR,
                    ),
                )
            }
    }

    /**
     * Represents the input parameters for starting the diffuser update observation process.
     * @property diffuserId The ID of the diffuser to observe.
     * @property coroutineScope The scope in which the diffuser update is observed.
     */
    class DiffuserUpdateRequest(
        val diffuserId: String,
        val coroutineScope: CoroutineScope,
    ) : UseCase.RequestValues

    /**
     * Represents the results emitted during the diffuser update process.
     * @property updateStatus The current status of the diffuser update.
     */
    class DiffuserUpdateResult(
        val updateStatus: DiffuserUpdateStatus,
    ) : UseCase.ResponseValues
}
