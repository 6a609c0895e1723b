/*
 * Pairs a wrapped ID token with a raw access-token string.
 */
package com.daldevio.aws.user

import com.daldevio.aws.utility.AwsUserIdToken

data class AwsUserTokens(
    val idToken: AwsUserIdToken,
    val accessToken: String,
)
