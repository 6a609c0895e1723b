/*
 * Adapts AwsUserManager to UserSessionManager, turning AwsUser values into PuraUser through the
 * private asPuraUser extension. The one-shot and observed session paths use the same ordered
 * rules: not signed in or no user gives SignedOut, incomplete setup gives AccountSetupIncomplete,
 * and anything else gives SignedIn. Koin provides one instance bound to UserSessionManager, so
 * wasAccountDeletedThisSession is shared by every caller of that instance.
 */
package com.daldevio.usersession

import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebStorage
import com.daldevio.aws.user.AwsUser
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.entities.PuraUser
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named
import timber.log.Timber

@Single(binds = [UserSessionManager::class])
internal class UserSessionManagerImpl(private val awsUserManager: AwsUserManager) : UserSessionManager, KoinComponent, Loggable {

    /**
     * Held only in memory, so it starts false again whenever a new instance is created.
     */
    override var wasAccountDeletedThisSession: Boolean = false

    override val domain: Domain = Domain.USERSESSION
    override val fileName: String = "UserSessionManagerImpl"

    override suspend fun getCurrentUser(): PuraUser? {
        return awsUserManager.getCurrentUser()?.asPuraUser()
    }

    override suspend fun getUserSessionState(): UserSessionState {
        return awsUserManager.getUserSession().run {
            when {
                // The signed-out check runs first, so a missing user counts as SignedOut even when
                // setup is incomplete.
                !isSignedIn || user == null -> UserSessionState.SignedOut
                isAccountSetupIncomplete -> UserSessionState.AccountSetupIncomplete
                else -> UserSessionState.SignedIn(user!!.asPuraUser())
            }
        }
    }

    override suspend fun isSignedIn(): Boolean = awsUserManager.isSignedIn()

    override suspend fun signOut() {
        // AWS and Firebase sign-out are checked separately, so Firebase is logged out even when
        // AWS already reports signed out.
        if (awsUserManager.isSignedIn()) {
            awsUserManager.signOut()
        }
        // The sign-in signed Firebase in too (UserManager counts the user as signed in while it is).
        if (UserManager.isUserSignedIn()) UserManager.logout()
    }

    override fun getUserClientId(userId: String): String {
        // The app id and user id are joined with no separator; nameUUIDFromBytes hashes them into
        // a name-based UUID, so the same pair always gives the same id.
        val uuid = "${get<String>(named("appId"))}$userId".toByteArray()
        return UUID.nameUUIDFromBytes(uuid).toString()
    }

    override fun clearUserWebSession(onSessionCleared: ((Boolean) -> Unit)?) {
        try {
            WebStorage.getInstance().deleteAllData()
            CookieManager.getInstance().apply {
                // With no callback, null is passed; otherwise the cookie result is forwarded, so
                // the caller is only told the outcome after removal finishes.
                removeAllCookies(onSessionCleared?.let { ValueCallback { it2 -> it(it2) } })
                flush()
            }
        } catch (ex: Exception) {
            Timber.w(this, "Error when clearing cookies", null, "clearUserWebSession")
            // Reports failure through the same callback that normally receives the cookie-removal
            // result.
            onSessionCleared?.invoke(false)
        }
    }

    override fun observeUserSessionState(): Flow<UserSessionState> {
        // flowOn moves only the upstream collection to IO; the mapping below runs in the
        // collector's context.
        return awsUserManager.userSessionState.flowOn(LocalDispatchers.IO)
            .map {
                // Copying to a local lets the compiler smart-cast user to non-null in the SignedIn
                // branch.
                val user = it.user
                when {
                    !it.isSignedIn || user == null -> UserSessionState.SignedOut
                    it.isAccountSetupIncomplete -> UserSessionState.AccountSetupIncomplete
                    else -> UserSessionState.SignedIn(user.asPuraUser())
                }
            }
            .catch {
                Timber.w(
                    this@UserSessionManagerImpl,
                    "Error while observing user session state",
                    it,
                    "observeUserSessionState"
                )
                // After any upstream or mapping error, one SignedOut is emitted and the flow then
                // ends.
                emit(UserSessionState.SignedOut)
            }
    }

    private fun AwsUser.asPuraUser() = PuraUser.Builder(
        firebaseUserId = firebaseUserId,
        puraUserId = puraUserId,
        email = email,
        firstName = firstName,
        lastName = lastName,
        name = name
    ).build()
}
