package unnamed

/**
 * Buttons of the "connect automatically" dialog.
 */
interface ConnectAutomaticallyListener {
    fun confirm()
    fun reject()
}
