/*
 * Bundles auth data, credentials and names needed to create an email account.
 */
package com.daldevio.datasources.entity

data class CreateEmailAccountData(
    val authData: CreateEmailAccountAuthData,
    val email: String,
    val password: String,
    val firstName: String,
    val lastName: String,
)
