/*
 * Handles one result of the connect batch-event use case. A Value shows the returned car diffuser,
 * pushes a CONNECT fragrance status if that diffuser is non-null, and logs success. A Fail logs a
 * warning, and any other event is ignored.
 */
package unnamed

import com.daldevio.base.analytics.CarFragranceStatus
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value

class ConnectEventLogCollector(
    private val controller: CarDiffuserController,
    private val deviceId: String,
    private val cartridgeId: String
) {
    suspend operator fun invoke(event: UseCaseEvent) {
        when (event) {
            is Value -> {
                // The cast assumes every Value here carries BatchResponseValues; any other payload
                // throws ClassCastException.
                val carDiffuser = (event.responseValues as BatchEventUseCase.BatchResponseValues).result
                controller.showCarDiffuser(carDiffuser)
                // The status carries the battery details snapshot as it is at the moment this
                // event is handled.
                carDiffuser?.let { pCarDiffuser -> controller.pushFragranceStatus(
                    pCarDiffuser,
                    CarFragranceStatus.CONNECT,
                    controller.batteryDetailsFlow.value,
                    deviceId,
                    cartridgeId
                ) }
                AppLogger2.logger.i(controller,"Logged car diffuser connect event successfully!")
            }
            is Fail -> AppLogger2.logger.w(controller,"Unable to logg car diffuser connect event: " + event.throwable)
            else -> Unit
        }
    }
}
