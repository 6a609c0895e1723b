package unnamed

/**
 * A constraint lambda that anchors two edges to the parent.
 */
object HorizontalParentConstraints : (fxh) -> Unit {
    /**
     * Both edges attach to anchors from constrain.b(), with 0.0f float arguments.
     */
    override fun invoke(constrain: fxh) {
        qg8.a.a(constrain.d(), constrain.b().e(), 0.0f, 0.0f, 6, null)
        qg8.a.a(constrain.a(), constrain.b().a(), 0.0f, 0.0f, 6, null)
    }
}
