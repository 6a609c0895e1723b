package unnamed

/**
 * The network password screen as its layout sees it: the submit button sends the entered password.
 */
interface PasswordSetupView {
    fun submitPassword()
}
