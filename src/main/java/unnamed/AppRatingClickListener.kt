package unnamed

/**
 * Receives the button taps of the app rating dialog (layout app_rating_dialog).
 */
interface AppRatingClickListener {
    fun onSubmitClicked()

    fun onNotNowClicked()

    fun onNeverClicked()
}
