/*
 * Resolves a string resource id to its text by delegating to the controller's getString.
 */
package unnamed

class GetStringReference(
    private val receiver: CarDiffuserController
) : (Int) -> String {
    operator override fun invoke(resId: Int): String {
        return receiver.getString(resId)
    }
}
