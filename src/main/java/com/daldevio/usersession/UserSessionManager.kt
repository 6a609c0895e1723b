package com.daldevio.usersession

import com.daldevio.base.entities.PuraUser
import kotlinx.coroutines.flow.Flow

/** Gives access to the user session. Unlike AwsUserManager, these methods return PuraUser models instead
 * of AwsUser models. */
interface UserSessionManager {

    var wasAccountDeletedThisSession: Boolean

    suspend fun getCurrentUser(): PuraUser?

    suspend fun getUserSessionState(): UserSessionState

    suspend fun isSignedIn(): Boolean
    suspend fun signOut()

    // The client id is a UUID generated from both the app id and the user id
    fun getUserClientId(userId: String): String

    /**
     * The callback gets false if clearing throws. Otherwise it gets the cookie removal result.
     */
    fun clearUserWebSession(onSessionCleared: ((Boolean) -> Unit)? = null)

    /**
     * Any error while observing is turned into SignedOut.
     */
    fun observeUserSessionState(): Flow<UserSessionState>
}
