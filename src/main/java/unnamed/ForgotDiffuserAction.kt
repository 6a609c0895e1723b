/*
 * Click handler that sends the forgot-diffuser navigation target to the given callback.
 */
package unnamed

class ForgotDiffuserAction(
    private val callback: (DiffuserNavigationTarget) -> Unit
) : () -> Unit {
    operator override fun invoke() {
        callback(DiffuserNavigationTarget.FORGOT_DIFFUSER)
    }
}
