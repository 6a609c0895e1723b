package unnamed

internal class SeldevelViewModel(
    state: ViewState?,
    handler: ((StateMachineStatus) -> Unit)?
) : ViewModelBase(state, handler = handler) {

    /**
     * Only the state is saved; the handler is not, so a restored model gets the handler given
     * here. currentValue must be a ViewState or the cast throws.
     */
    companion object {
        /**
         * Creates a saver that keeps the current state and restores a model with the given handler.
         */
        internal fun createFactory(
            handler: ((StateMachineStatus) -> Unit)?
        ) = Saver(
            { model: SeldevelViewModel -> model.currentValue as ViewState },
            { state: ViewState -> SeldevelViewModel(state, handler) }
        )
    }
}
