package unnamed

/**
 * The set-up result screen as its layout sees it: the action button continues (add scents, re-enter the network, restart or finish).
 */
interface FinishOnboardingContract {
    fun onContinueClicked()
}
