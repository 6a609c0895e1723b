package unnamed

/**
 * The reset steps screen's buttons (layout presenter): continue, and the factory reset offered for a soft reset.
 */
interface ResetDeviceListener {
    fun onContinue()
    fun onFactoryResetClicked()
}
