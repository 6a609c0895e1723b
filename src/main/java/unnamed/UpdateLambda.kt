package unnamed

/** Lambda that sets the CameraPositionState on a PropertySetScope. */
object UpdateLambda : Function2<PropertySetScope, CameraPositionState, Unit> {
    /**
     * Updates the [PropertySetScope] with the provided [CameraPositionState].
     *
     * @param scope The [PropertySetScope] to be updated.
     * @param it The [CameraPositionState] to update with.
     */
    override fun invoke(scope: PropertySetScope, it: CameraPositionState) {
        // The object keeps no state, so one shared instance serves every update.
        scope.setCameraPositionState(it)
    }
}
