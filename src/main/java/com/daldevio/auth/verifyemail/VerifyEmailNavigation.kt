package com.daldevio.auth.verifyemail

import com.daldevio.datasources.CustomerData
import com.daldevio.designsystem.utility.NavigationCommand

/** Where the verify-email screen leads once the emailed code is confirmed. */
sealed class VerifyEmailNavigation : NavigationCommand() {

    /** No account yet: create one, with the shop customer's data when there is one. */
    data class CreateAccount(
        val email: String,
        val sessionId: String,
        val code: String,
        val customerData: CustomerData?,
    ) : VerifyEmailNavigation()

    /** The address belongs to an existing shop customer: confirm the account. */
    data class EmailVerified(
        val email: String,
        val sessionId: String,
        val code: String,
        val customerData: CustomerData?,
    ) : VerifyEmailNavigation()
}
