/*
 * Delayed step after a disconnect that restarts the controller's internet-connection observation.
 */
package unnamed

class DisconnectFinisher(
    private val controller: CarDiffuserController
) : () -> Unit {

    override fun invoke() {
        controller.observeInternetConnectionState()
    }
}
