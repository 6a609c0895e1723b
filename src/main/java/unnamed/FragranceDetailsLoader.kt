/*
 * Loads the details for one fragrance code through the view model's diffuser use case and mirrors
 * the flow into view model state. Progress sets the screen state to Progress, and a non-null
 * detail is stored. A null detail or a failure sets the same error message, and failures are also
 * logged at error level.
 */
package unnamed

import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import timber.log.Timber

class FragranceDetailsLoader(
    private val fragranceCode: String,
    private val viewModel: CarBaseViewModel
) {
    suspend operator fun invoke() {
        viewModel.accessDiffuserUseCase.run(
            GetCarDiffuserFragranceDetailsUseCase.RequestValues(fragranceCode)
        ).collectLatest { event ->
            when (event) {
                is InProgress -> viewModel.accessScreenState.update { BLECarDiffuserScreenState.Progress }
                is Value<*> -> {
                    val detail = (event.responseValues as GetCarDiffuserFragranceDetailsUseCase.ResponseValues).fragranceDetail
                    // A successful run that returns no detail is reported the same way as a
                    // failure.
                    if (detail != null) {
                        viewModel.setFragranceDetailsValue(detail)
                    } else {
                        viewModel.setErrorStateValue("Get car fragrance details error")
                    }
                }
                is Fail -> {
                    Timber.e(viewModel, "Get car fragrance details error", event.throwable)
                    viewModel.setErrorStateValue("Get car fragrance details error")
                }
            }
        }
    }
}
