/*
 * Runs the sign-in failure callback, then marks the view model's event handled.
 */
package com.daldevio.auth.changepassword

fun handleSignInFailure(
    onSignInFailure: () -> Unit,
    viewModel: AuthChangePasswordViewModel
) {
    onSignInFailure()
    viewModel.onEventHandled()
}
