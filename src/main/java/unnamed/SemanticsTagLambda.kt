/*
 * Semantics block that sets the receiver's tag to the given string.
 */
package unnamed

class SemanticsTagLambda(
    private val tag: String
) : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.tag = tag
    }
}
