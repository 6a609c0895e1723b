/*
 * After email confirmation, either fetch customer data by email or create the given user.
 */
package com.daldevio.datasources.entity.auth

import com.daldevio.base.entities.PuraUser

sealed interface ConfirmEmailResult {
    data class GetCustomerData(val email: String) : ConfirmEmailResult
    data class CreateUser(val user: PuraUser) : ConfirmEmailResult
}
