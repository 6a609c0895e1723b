package unnamed

internal sealed interface ViewState {
    data object Loading : ViewState
    data object Error : ViewState
    data object Offline : ViewState
    data class Content(private val _url: String) : ViewState {
        /**
         * This is not a constructor property, so equals and copy ignore it. Only reading url sets
         * it.
         */
        internal var consumed = false
            private set

        /** Returns the URL and marks the content as consumed. */
        val url: String
            get() {
                consumed = true
                return _url
            }
    }
}
