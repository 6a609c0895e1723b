package unnamed

/** A screen (fragment or dialog) that its view model can ask to finish. */
interface FinishableScreen {
    fun finish()
}
