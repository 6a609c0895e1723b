/*
 * Claim values parsed from an ID token: only the sub ID and username are required, and any other
 * claim may be absent.
 */
package com.daldevio.aws.utility

data class AwsUserIdTokenData(
    val subId: String,
    val cognitoUsername: String,
    val firebaseUserId: String?,
    val puraUserId: String?,
    val email: String?,
    val name: String?,
    val firstName: String?,
    val givenName: String?,
    val familyName: String?,
    val isAccountSetupIncomplete: Boolean?,
    val socialLoginProvider: String?,
)
