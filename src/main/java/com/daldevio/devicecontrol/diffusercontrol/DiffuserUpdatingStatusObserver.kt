/*
 * Maps each event from the diffuser-update observation into the view model's UI state and keeps
 * the base diffuser state and the immersive state in step. A value copies the reported status into
 * both, a failure logs and forces both to ERROR, and progress changes nothing.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.usecase.ObserveDiffuserUpdateUseCase
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal class DiffuserUpdatingStatusObserver(
  private val viewModel: FragranceControlViewModel
) {
  /**
   * It is called once per emitted event and writes straight into the view model's backing flows,
   * which it shares with any other writer.
   */
  suspend operator fun invoke(
    event: UseCaseEvent<ObserveDiffuserUpdateUseCase.DiffuserUpdateResult>
  ) {
    when (event) {
      is InProgress -> {
        // Do nothing - keep current status
      }
      is Value -> {
        val status = event.responseValues.updateStatus
        // update retries the copy lambda if another writer changes the flow in the meantime, so
        // the lambda must have no side effects.
        viewModel._baseDiffuserUiState.update {
          it.copy(updateStatus = status)
        }
        // The two flows change one after the other, so a collector can briefly see the new status
        // in one and the old status in the other.
        viewModel._immersiveUiState.update {
          it.copy(status = status)
        }
      }
      is Fail -> {
        Timber.e(viewModel, "Diffuser update observation error", event.throwable)
        viewModel._baseDiffuserUiState.update {
          it.copy(updateStatus = DiffuserUpdateStatus.ERROR)
        }
        viewModel._immersiveUiState.update {
          it.copy(status = DiffuserUpdateStatus.ERROR)
        }
      }
    }
  }
}
