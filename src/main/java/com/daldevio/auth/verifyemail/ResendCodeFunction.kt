/*
 * Wraps the view model as a no-argument function value that calls resendCode.
 */
package com.daldevio.auth.verifyemail

private class ResendCodeFunction(private val viewModel: VerifyEmailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resendCode()
    }
}
