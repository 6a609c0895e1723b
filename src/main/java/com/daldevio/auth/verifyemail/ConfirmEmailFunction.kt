/*
 * Wraps the view model as a function value that sends each code to confirmEmail.
 */
package com.daldevio.auth.verifyemail

private class ConfirmEmailFunction(private val viewModel: VerifyEmailViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.confirmEmail(code)
    }
}
