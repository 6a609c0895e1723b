package com.daldevio.rest.services.usersubsystem

/**
 * The part of a confirm-email answer that depends on its next action.
 */
sealed class ConfirmEmailAdditionalData {
    /**
     * The user record the confirmed email belongs to.
     */
    data class CreateUserFromEmail(val user: UserSubsystemUserResponseEntity) : ConfirmEmailAdditionalData()

    /**
     * No data comes with it; the customer data is fetched next.
     */
    data object GetCustomerData : ConfirmEmailAdditionalData()
}
