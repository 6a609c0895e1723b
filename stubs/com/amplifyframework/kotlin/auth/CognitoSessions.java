// Stand-in for the Amplify core-kotlin auth facade (helper): builds the real AWSCognitoAuthSession, whose constructor Kotlin code outside its module can't call.
package com.amplifyframework.kotlin.auth;

import com.amplifyframework.auth.AWSCognitoUserPoolTokens;
import com.amplifyframework.auth.AWSCredentials;
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession;
import com.amplifyframework.auth.result.AuthSessionResult;

final class CognitoSessions {
    private CognitoSessions() {}

    static AWSCognitoAuthSession of(boolean isSignedIn, AuthSessionResult<String> identityIdResult,
            AuthSessionResult<AWSCredentials> awsCredentialsResult, AuthSessionResult<String> userSubResult,
            AuthSessionResult<AWSCognitoUserPoolTokens> userPoolTokensResult) {
        return new AWSCognitoAuthSession(isSignedIn, identityIdResult, awsCredentialsResult, userSubResult, userPoolTokensResult);
    }
}
