/*
 * Sends a request to turn one subscription's queue on or off and mirrors each result from the use
 * case's flow into the view model's queue section state. Progress shows the requested status with
 * a loading flag. A value either commits the toggle, reloads queue data and then emits a sheet
 * event, or hides the banner and emits a silent event. A failure logs the error and reverts the
 * toggle. Because collectLatest is used, a newer emission cancels the handler of an older one that
 * is still running.
 */
package com.daldevio.subscriptions.orderitem

import com.daldevio.base.logging.e
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import timber.log.Timber
import unnamed.QueueToggleState

/**
 * Each instance captures one fixed request, so invoking it again repeats the same subscription and
 * status.
 */
class ChangeQueueStatusAction(
    private val subscriptionId: String,
    private val isQueueEnabled: Boolean,
    private val viewModel: ManageOrderItemViewModel,
) {
    /**
     * Suspends until the use case flow completes, because collectLatest returns only after the
     * last emission has been handled.
     */
    suspend operator fun invoke() {
        viewModel.updateSubscriptionQueueStatusUseCase
            .run(
                UpdateSubscriptionQueueStatusUseCase.QueueStatusRequest(
                    subscriptionId = subscriptionId,
                    queueStatus = isQueueEnabled,
                )
            )
            .collectLatest { result ->
                result
                    .onProgress {
                        // Shows the requested status while the call is pending, so the toggle does
                        // not flip back before the result arrives.
                        viewModel._queueSectionUiState.update {
                            it.copy(
                                toggleState = QueueToggleState(
                                    status = isQueueEnabled,
                                    loading = true,
                                ),
                            )
                        }
                    }
                    .onValue { result ->
                        val toggleState = QueueToggleState(
                            status = result.success && isQueueEnabled,
                            loading = false
                        )
                        // The shown status follows the request when result.success holds: a false result
                        // always leaves the toggle off, even when disabling was asked.
                        if(result.success) {
                            // For example, enabling with success true stores status true, and
                            // disabling with success true stores status false.
                            viewModel._queueSectionUiState.update {
                                it.copy(
                                    toggleState = toggleState
                                )
                            }
                            // The trailing lambda's argument is forwarded as the event status, so
                            // the sheet event is emitted only if loadQueueData invokes that
                            // callback.
                            viewModel.loadQueueData(
                                subscriptionId = subscriptionId,
                                isFreshLoad = true,
                                isFromUpdate = true,
                            ) {
                                viewModel._onUpdateEvent.emit(
                                    ManageOrderItemEvent.LoadedSheet(
                                        showMessage = true,
                                        status = it,
                                    ),
                                )
                            }
                        } else {
                            // Only bannerState is replaced inside toggleStatus; its other fields
                            // are kept by the nested copy.
                            viewModel._queueSectionUiState.update {
                                it.copy(
                                    toggleState = toggleState,
                                    toggleStatus = it.toggleStatus.copy(
                                        bannerState = QueueBannerState.Hidden,
                                    ),
                                )
                            }
                            // A rejected result skips the reload and emits no message, with status
                            // false whatever was requested.
                            viewModel._onUpdateEvent.emit(
                                ManageOrderItemEvent.LoadedSheet(
                                    showMessage = false,
                                    status = false,
                                ),
                            )
                        }
                    }
                    .onFail { asyncError ->
                        Timber.e(
                            viewModel,
                            "Error changing queue status",
                            asyncError,
                            "changeQueueStatus",
                            mapOf(
                                "subscription_id" to subscriptionId,
                                "status" to isQueueEnabled,
                            )
                        )
                        // Revert the toggle to its previous state and expose the error
                        viewModel._queueSectionUiState.update {
                            // The reverted status is the inverse of the request, which matches the
                            // earlier state only if the toggle was opposite before the call;
                            // loading is cleared so the control can be used again.
                            it.copy(
                                toggleState = QueueToggleState(
                                    status = !isQueueEnabled,
                                    loading = false,
                                    error = asyncError,
                                ),
                            )
                        }
                    }
            }
    }
}
