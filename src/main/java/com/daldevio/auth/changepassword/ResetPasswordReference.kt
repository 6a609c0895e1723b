/*
 * Single-argument function object that passes the given change-password data straight to the view
 * model's resetPassword.
 */
package com.daldevio.auth.changepassword

import unnamed.UserChangePasswordData

class ResetPasswordReference(private val viewModel: AuthChangePasswordViewModel) :
    (UserChangePasswordData) -> Unit {
    override fun invoke(p1: UserChangePasswordData) {
        viewModel.resetPassword(p1)
    }
}
