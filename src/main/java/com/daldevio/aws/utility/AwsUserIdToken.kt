/*
 * Keeps the raw ID token string with its parsed claims, which may be null.
 */
package com.daldevio.aws.utility

data class AwsUserIdToken(
    val idToken: String,
    val parsedData: AwsUserIdTokenData?,
)
