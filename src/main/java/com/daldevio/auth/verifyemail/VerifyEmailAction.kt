/*
 * Lists what follows email confirmation: creating an account with optional customer data, or
 * confirming one.
 */
package com.daldevio.auth.verifyemail

import com.daldevio.datasources.CustomerData

sealed interface VerifyEmailAction {
    data class CreateAccountAction(val customerData: CustomerData?): VerifyEmailAction
    data object ConfirmAccountAction: VerifyEmailAction
}
