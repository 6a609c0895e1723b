/*
 * Wraps a view model as a one-argument function that passes form data to createAccount.
 */
package com.daldevio.auth.createaccount

internal class CreateAccountFunction(private val receiver: CreateAccountViewModel) :
    Function1<CreateAccountFormData, Unit> {
    override fun invoke(p1: CreateAccountFormData) {
        receiver.createAccount(p1)
    }
}
