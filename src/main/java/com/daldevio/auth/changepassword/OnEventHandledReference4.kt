/*
 * Function object whose every call runs the view model's onEventHandled.
 */
package com.daldevio.auth.changepassword

class OnEventHandledReference4(private val viewModel: AuthChangePasswordViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onEventHandled()
    }
}
