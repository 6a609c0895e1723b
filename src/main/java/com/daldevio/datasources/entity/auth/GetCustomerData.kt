/*
 * Pairs an email with the auth data used to fetch that customer.
 */
package com.daldevio.datasources.entity.auth

data class GetCustomerData(
    val email: String,
    val authData: GetCustomerAuthData
)
