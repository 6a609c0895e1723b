/*
 * Tracks one diffuser through an over-the-air update and emits its progress as a flow of states.
 * Device updates are reduced to changes in online state or OTA info. They then pass through three
 * stages chained with transformLatest: OTA progress until it leaves in-progress, going offline
 * within 20 seconds, then back online within 40 seconds. Each stage sends straight into the
 * callbackFlow producer. A failing stage sends ERROR, and getting past the last stage sends
 * COMPLETE.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

class ObserveDiffuserUpdateUseCase(
    private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<ObserveDiffuserUpdateUseCase.DiffuserUpdateRequest, ObserveDiffuserUpdateUseCase.DiffuserUpdateResponse>(),
    Loggable {

    override val domain: Domain = Domain.MOBILE

    override val fileName: String = "ObserveDiffuserUpdateUseCase"

    override fun executeUseCase(request: DiffuserUpdateRequest): Flow<DiffuserUpdateResponse> =
        callbackFlow<DiffuserUpdateResponse> {
            withRequestValues(request) { requestValue ->
                val previousDiffuser =
                    deviceStateRepository.observeDevice(requestValue.diffuserId).toColdFlow()
                        .flowOn(LocalDispatchers.IO).mapNotNull { if (!it.isEmpty) it.get() else null }
                        .distinctUntilChanged { old, new ->
                            old.isOnline == new.isOnline
                                    && old.otaInfo == new.otaInfo
                        }

                // The job runs in the caller's scope, not the producer's, so awaitClose below must
                // cancel it when the collector stops.
                val localJob = requestValue.coroutineScope.launch {
                    //Set-up flow to observe current progress of the OTA
                    previousDiffuser.otaFlow(this@callbackFlow)
                        .transformLatest {
                            //Starts observing whether the diffuser reboots
                            emitAll(previousDiffuser.offlineFlow(this@callbackFlow))
                        }
                        .transformLatest {
                            //Starts observing whether the diffuser comes back online
                            emitAll(previousDiffuser.onlineFlow(this@callbackFlow))
                        }
                        .collectLatest {
                            // This is reached only after onlineFlow emits, meaning all three
                            // stages succeeded. A stage that hits catch completes empty, so this
                            // never runs after an error.
                            trySend(DiffuserUpdateResponse(OtaState.COMPLETE))
                        }
                    // This ends the callbackFlow after success or error alike. Without it,
                    // awaitClose would suspend forever.
                    this@callbackFlow.close()
                }
                awaitClose { localJob.cancel() }
            }
        }.distinctUntilChanged { old, new -> isSameStatus(old, new) }

    /**
     * Responses define no equals, so the outer distinctUntilChanged compares states here. This
     * collapses repeated identical states into one emission.
     */
    private fun isSameStatus(
        old: DiffuserUpdateResponse,
        new: DiffuserUpdateResponse,
    ) = old.updateStatus == new.updateStatus

    private fun Flow<DeviceEntity>.otaFlow(
        producer: ProducerScope<DiffuserUpdateResponse>,
    ) = this.onEach {
        // Going offline during this stage throws, and catch turns that into ERROR.
        check(it.isOnline) { "Diffuser is offline during OTA observation" }
    }.dropWhile { it.otaInfo.otaStatus == null || it.otaInfo.otaStatus?.status == OtaStatus.UNKNOWN }
        .onEach {
            AppLog.i(this@ObserveDiffuserUpdateUseCase, "Observing OTA status")
            // Each known status is mapped and sent. The following dropWhile waits for the first
            // status that is not in progress, and take(1) hands that entity on, which starts
            // offlineFlow.
            it.otaInfo.otaStatus?.let { status ->
                val state = OtaState.fromStatus(status)
                check(state != OtaState.ERROR) { "Diffuser OTA failure" }
                producer.trySend(DiffuserUpdateResponse(state))
            }
        }.dropWhile { it.otaInfo.otaStatus?.isInProgress == true }
        .take(1)
        .catch { e ->
            AppLog.w(this@ObserveDiffuserUpdateUseCase, "Diffuser Update - OTA observation error", e)
            // The stage completes without emitting, so the later stages never start.
            producer.trySend(DiffuserUpdateResponse(OtaState.ERROR))
        }

    /**
     * Timeout throws if no offline entity arrives within 20 seconds.
     */
    private fun Flow<DeviceEntity>.offlineFlow(
        producer: ProducerScope<DiffuserUpdateResponse>,
    ) = this.dropWhile { it.isOnline } //Expect offline during OTA update
        .timeout(20.seconds)
        .take(1)
        .catch { e ->
            AppLog.w(this@ObserveDiffuserUpdateUseCase, "Diffuser Update - Diffuser going offline observation error", e)
            producer.trySend(DiffuserUpdateResponse(OtaState.ERROR))
        }

    /**
     * The device must report online within 40 seconds of going offline.
     */
    private fun Flow<DeviceEntity>.onlineFlow(
        producer: ProducerScope<DiffuserUpdateResponse>,
    ) = this.dropWhile { !it.isOnline } //Expect the diffuser to come back after the reboot
        .timeout(40.seconds)
        .take(1)
        .catch { e ->
            AppLog.w(this@ObserveDiffuserUpdateUseCase, "Diffuser Update - Diffuser going online observation error", e)
            producer.trySend(DiffuserUpdateResponse(OtaState.ERROR))
        }

    class DiffuserUpdateRequest(val diffuserId: String, val coroutineScope: CoroutineScope) :
        UseCase.RequestValues
    class DiffuserUpdateResponse(val updateStatus: OtaState) : UseCase.ResponseValues
}
