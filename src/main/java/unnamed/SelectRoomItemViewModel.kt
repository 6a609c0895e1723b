package unnamed

data class SelectRoomItemViewModel(
    val roomNameData: DiffuserName,
) {
    /**
     * Declared in the body, so equals and hashCode ignore the selection state. It always starts
     * unselected.
     */
    val selectionState: BooleanObservable = BooleanObservable(DEFAULT_SELECTED_STATE)

    companion object {
        private const val DEFAULT_SELECTED_STATE: Boolean = false
    }
}
