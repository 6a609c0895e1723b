/*
 * Wraps the view model's dismissRequestError call as a no-argument function object.
 */
package unnamed

class DismissRequestErrorReference(private val receiver: SetFragranceViewModel) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        receiver.dismissRequestError()
    }
}
