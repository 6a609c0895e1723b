/*
 * Input for creating a social account; unlike the email variant, both name fields may be null.
 */
package com.daldevio.datasources.entity

data class CreateSocialAccountData(
    val email: String,
    val cognitoUsername: String,
    val firstName: String?,
    val lastName: String?,
)
