package com.daldevio.auth.confirmaccount

import com.daldevio.auth.createaccount.CreateAccountFlowData
import com.daldevio.designsystem.utility.NavigationCommand

/** Where the confirm-account screen leads besides signing out. */
sealed class ConfirmAccountNavigationCommand : NavigationCommand() {
    /** Go on to create the account with the flow data the screen was opened with. */
    data class ToCreateAccount(val createAccountFlowData: CreateAccountFlowData) : ConfirmAccountNavigationCommand()
}
