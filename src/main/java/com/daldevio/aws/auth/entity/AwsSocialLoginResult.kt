/*
 * Pairs a raw ID token string with optional token data, which may be null.
 */
package com.daldevio.aws.auth.entity

import com.daldevio.aws.utility.AwsUserIdTokenData

data class AwsSocialLoginResult(
    val idToken: String,
    val userTokenData: AwsUserIdTokenData?,
)
