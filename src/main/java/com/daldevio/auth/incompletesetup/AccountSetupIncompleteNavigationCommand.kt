package com.daldevio.auth.incompletesetup

import com.daldevio.auth.createaccount.CreateAccountFlowData
import com.daldevio.designsystem.utility.NavigationCommand

/** Where the account-setup-incomplete screen leads besides signing out. */
sealed class AccountSetupIncompleteNavigationCommand : NavigationCommand() {
    /** Finish the setup: create the account for the social sign-in. */
    data class ToCreateAccount(val createAccountFlowData: CreateAccountFlowData.SocialLogin) :
        AccountSetupIncompleteNavigationCommand()
}
