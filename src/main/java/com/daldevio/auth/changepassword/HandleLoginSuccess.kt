/*
 * Runs the login-success callback, then marks the view model's event handled.
 */
package com.daldevio.auth.changepassword

fun handleLoginSuccess(
    onLoginSuccessful: () -> Unit,
    viewModel: AuthChangePasswordViewModel
) {
    onLoginSuccessful()
    viewModel.onEventHandled()
}
