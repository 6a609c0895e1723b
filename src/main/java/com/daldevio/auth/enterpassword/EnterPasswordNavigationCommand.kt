package com.daldevio.auth.enterpassword

import com.daldevio.designsystem.utility.NavigationCommand

/** Where the enter-password screen leads besides signing in. */
sealed class EnterPasswordNavigationCommand : NavigationCommand() {
    data object ForgotPasswordRequested : EnterPasswordNavigationCommand()
}
