/*
 * Turns a Cognito id token string into app data. parseAwsUserIdToken keeps the raw string and,
 * when it decodes as a JWT, the claims it reads into AwsUserIdTokenData. asAwsUserSession sends
 * the session's id token through that parser and builds the app's session and user from the
 * resulting claims.
 */
package com.daldevio.aws.utility

import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.auth0.android.jwt.JWT
import com.daldevio.aws.user.AwsUser
import com.daldevio.aws.user.AwsUserSession

/**
 * Reads the claims of this Cognito id token. A token that is no JWT gives no parsed data.
 */
fun String.parseAwsUserIdToken(): AwsUserIdToken {
    // A string that fails to decode gives a null JWT instead of throwing, so its parsedData is
    // null.
    val jwt = runCatching { JWT(this) }.getOrNull()
    return AwsUserIdToken(this, jwt?.let { token ->
        fun claim(key: String) = token.getClaim(key).asString()
        // Missing claims stay null, except subId and cognitoUsername, which fall back to empty
        // strings. The setup-incomplete claim is read as a string first and as a boolean only when
        // that gives null, so both "true" and true are accepted. The social provider comes from
        // the first entry of the identities list.
        AwsUserIdTokenData(
            subId = claim(AwsTokenClaims.KEY_SUB).orEmpty(),
            cognitoUsername = claim(AwsTokenClaims.KEY_USERNAME).orEmpty(),
            firebaseUserId = claim(AwsTokenClaims.KEY_FIREBASE_USER_ID),
            puraUserId = claim(AwsTokenClaims.KEY_PUID),
            email = claim(AwsTokenClaims.KEY_EMAIL),
            name = claim(AwsTokenClaims.KEY_NAME),
            firstName = claim(AwsTokenClaims.KEY_FIRST_NAME),
            givenName = claim(AwsTokenClaims.KEY_GIVEN_NAME),
            familyName = claim(AwsTokenClaims.KEY_FAMILY_NAME),
            isAccountSetupIncomplete = claim(AwsTokenClaims.KEY_ACCOUNT_SETUP_INCOMPLETE)?.toBoolean()
                ?: token.getClaim(AwsTokenClaims.KEY_ACCOUNT_SETUP_INCOMPLETE).asBoolean(),
            socialLoginProvider = token.getClaim(AwsTokenClaims.KEY_IDENTITIES).asList(Map::class.java)
                ?.firstOrNull()?.get(AwsTokenClaims.KEY_IDENTITIES_SL_PROVIDER) as String?,
        )
    })
}

/**
 * The session's state as the app sees it: the user comes from the id token's claims.
 */
fun AWSCognitoAuthSession.asAwsUserSession(): AwsUserSession {
    // A missing token result, a missing id token or an undecodable token all leave data null. The
    // session then counts as setup complete and has no user.
    val data = tokensResult.value?.idToken?.parseAwsUserIdToken()?.parsedData
    return AwsUserSession(
        isSignedIn = isSignedIn,
        isAccountSetupIncomplete = data?.isAccountSetupIncomplete == true,
        user = data?.let {
            // firebaseUserId falls back to subId, and firstName falls back to givenName. A missing
            // email becomes an empty string.
            AwsUser(
                firebaseUserId = it.firebaseUserId ?: it.subId,
                puraUserId = it.puraUserId,
                email = it.email.orEmpty(),
                firstName = it.firstName ?: it.givenName,
                lastName = it.familyName,
                name = it.name,
            )
        },
    )
}
