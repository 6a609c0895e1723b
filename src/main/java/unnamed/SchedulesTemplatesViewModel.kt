/*
 * Exposes scheduling template state for one device as a read-only flow, fed by a single use case
 * subscription that starts when the view model is built. Each event replaces the whole state:
 * progress shows loading, a value shows the template list, and a failure logs a warning and shows
 * an error.
 */
package unnamed

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject
import timber.log.Timber

class SchedulesTemplatesViewModel(
  application: Application,
  val deviceId: String
) : BaseViewModel(application), TemplateStateStore, Loggable {

  override val domain: Domain = Domain.SCHEDULING
  override val fileName: String = "SchedulesTemplatesViewModel"

  /**
   * Starts as loading so that observers have a state before the first event arrives.
   */
  private val _stateStore = MutableStateFlow<TemplateState>(TemplateState.TemplateLoading)
  override val stateStore: StateFlow<TemplateState> = _stateStore.asStateFlow()

  private val useCase: TemplatesUseCase by inject()

  init {
    taskManager.launch(dispatchers = LocalDispatchers.IO) {
      useCase.run(TemplatesUseCase.Request(deviceId)).collect { event ->
        when (event) {
          is InProgress -> _stateStore.update { TemplateState.TemplateLoading }
          is Value -> {
            // A null template list is shown as empty content, not as an error.
            val templates = event.responseValues.templates ?: emptyList()
            _stateStore.update { TemplateState.TemplateContent(templates) }
          }
          is Fail -> {
            // The failure is logged with the scheduling domain and this class's file name, which
            // the Loggable overrides above supply.
            Timber.w(this@SchedulesTemplatesViewModel, "Error while loading schedules templates", event.throwable)
            _stateStore.update { TemplateState.TemplateError }
          }
        }
      }
    }
  }
}
