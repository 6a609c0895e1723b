/*
 * Contract for reading the signed-in user, their tokens and session, and for signing out, with
 * userSessionState streaming session changes as a Flow. User and token results are nullable, and
 * the single-token calls default forceRefresh to false.
 */
package com.daldevio.aws.user

import com.daldevio.aws.utility.AwsUserIdToken
import kotlinx.coroutines.flow.Flow

interface AwsUserManager {

    val userSessionState: Flow<AwsUserSession>

    suspend fun getCurrentUser(): AwsUser?

    suspend fun getUserTokens(forceRefresh: Boolean): AwsUserTokens?

    suspend fun getUserSession(): AwsUserSession

    suspend fun isSignedIn(): Boolean

    suspend  fun userIdToken(forceRefresh: Boolean = false): AwsUserIdToken?

    suspend fun userAccessToken(forceRefresh: Boolean = false): String?

    suspend fun signOut()
}
