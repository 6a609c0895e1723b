package unnamed

/**
 * Told when a schedules screen is left through its back/done action; the host decides where that
 * leads.
 */
fun interface OnBackCallback {
    fun onBack()
}
