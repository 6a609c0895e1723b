/*
 * Claim names for reading an ID token, plus the provider values to compare with providerType. The
 * "custom:" keys follow the Cognito naming for custom attributes, and providerType is read from
 * inside the identities claim rather than from the top level.
 */
package com.daldevio.aws.utility

internal object AwsTokenClaims {
    const val KEY_FIREBASE_USER_ID = "custom:firebase_uid"
    const val KEY_PUID = "custom:puid"
    const val KEY_EMAIL = "email"
    const val KEY_FIRST_NAME = "first_name"
    const val KEY_GIVEN_NAME = "given_name"
    const val KEY_FAMILY_NAME = "family_name"
    const val KEY_NAME = "name"
    const val KEY_USERNAME = "cognito:username"
    const val KEY_ACCOUNT_SETUP_INCOMPLETE = "custom:pura_user_incomplete"
    const val KEY_SUB = "sub"
    const val KEY_IDENTITIES = "identities"
    const val KEY_IDENTITIES_SL_PROVIDER = "providerType"
    const val VALUE_SL_PROVIDER_APPLE = "SignInWithApple"
    const val VALUE_SL_PROVIDER_GOOGLE = "Google"
    const val VALUE_SL_PROVIDER_FACEBOOK = "Facebook"
}
