/*
 * Semantics block that writes the given description into the receiver's tag property.
 */
package unnamed

class SemanticsDescriptionLambda(
    private val description: String
) : Function1<SemanticsPropertyReceiver, Unit> {

    override operator fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.tag = description
    }
}
