package com.daldevio.auth.forgotpassword

import com.daldevio.designsystem.utility.NavigationCommand

/** Where the forgot-password screen leads once the reset code is sent. */
sealed class ForgotPasswordNavigationCommand : NavigationCommand() {
    data class EmailSubmitted(val email: String) : ForgotPasswordNavigationCommand()
}
