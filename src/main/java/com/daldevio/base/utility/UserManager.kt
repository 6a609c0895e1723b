/*
 * Wraps the Firebase Auth session for the rest of the app. It reads the current user, exposes that
 * user and its ID token as Rx Flowables, works out the user's email, derives stable client IDs and
 * holds one Koin scope per session. Each method reads firebaseAuth.currentUser when it is called,
 * so results follow whatever Firebase currently holds.
 */
package com.daldevio.base.utility

import android.webkit.CookieManager
import com.auth0.android.jwt.JWT
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.SignOutConfirmed
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.UUID
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import timber.log.Timber as Logger

object UserManager : KoinComponent, Loggable {
    override val domain: Domain = Domain.BASE
    override val fileName: String = "UserManager"

    /**
     * Together with USER_SCOPE_NAME this keys the one session scope, so getUserScope returns the
     * same scope until closeScope closes it.
     */
    const val USER_SCOPE_ID = "userSessionId"
    const val USER_SCOPE_NAME = "userSession"

    private val firebaseAuth: FirebaseAuth by inject()
    private val analyticsRepository: AnalyticsRepository by inject()

    var accountDeleted: Boolean = false

    fun isUserSignedIn(): Boolean = getSignedInUser() != null
    fun getSignedInUser(): FirebaseUser? = firebaseAuth.currentUser

    /**
     * defer checks the signed-in user at subscription time rather than when the Flowable is built,
     * so a stored Flowable sees later sign-ins; when signed out it emits UserNotSignedInException.
     */
    fun getUserFlowable(): Flowable<FirebaseUser> = Flowable.defer {
        getSignedInUser()?.let { Flowable.just(it) } ?: Flowable.error(UserNotSignedInException())
    }

    fun getUserIdOrError(): String {
        val signedInUser = getSignedInUser()
        return signedInUser?.uid ?: throw IllegalStateException("User is signed out")
    }

    /**
     * Tasks.await blocks until the token task finishes; subscribeOn(io) moves that blocking wait
     * off the caller's thread. getIdToken(false) reuses the cached token unless it has expired,
     * and the result reads "Bearer " followed by the token.
     */
    fun getEncodedUserTokenFlowable(): Flowable<String> {
        return getUserFlowable()
            .concatMap { Flowable.just(Tasks.await(it.getIdToken(false))) }
            .subscribeOn(Schedulers.io())
            .concatMap { getTokenResult ->
                Flowable.just(String.format("%s%s", "Bearer ", getTokenResult.token))
            }
    }

    /**
     * nameUUIDFromBytes gives a name-based UUID, so the same appId and userId always give the same
     * ID across installs and calls.
     */
    fun getClientUniqueId(userId: String): String {
        val appId: String = getKoin().get(named("appId"))
        val uuid = UUID.nameUUIDFromBytes((appId + userId).toByteArray())
        return uuid.toString()
    }

    /**
     * Decodes the ID token locally and reads its "email" claim; gives null when there is no user
     * or no such claim.
     */
    private suspend fun getUserEmailFromToken(user: FirebaseUser? = getSignedInUser()): String? = withContext(LocalDispatchers.IO) {
        user?.getIdToken(false)?.await()?.token?.let { token ->
            JWT(token).getClaim("email").asString()
        }
    }

    /**
     * If the user's own email is null or empty, falls back to the first provider entry that has a
     * non-empty email.
     */
    private fun getUserEmailFromUserData(user: FirebaseUser? = getSignedInUser()): String? {
        if (user == null) return null

        var email = user.email

        if (email.isNullOrEmpty()) {
            email = user.providerData.firstOrNull {
                !it.email.isNullOrEmpty()
            }?.email
        }

        return email
    }

    /**
     * Profile data is tried first, so the token fetch happens only when no email is found there.
     * Any exception is logged and becomes null.
     */
    suspend fun getUserEmail(user: FirebaseUser? = getSignedInUser()): String? = try {
        getUserEmailFromUserData(user) ?: getUserEmailFromToken(user)
    } catch (ex: Exception) {
        Logger.e(this, "Error while parsing user email from id token", ex)
        null
    }

    fun clearWebCookies() {
        try {
            CookieManager.getInstance().apply {
                removeAllCookies(null)
                flush()
            }
        } catch (e: Exception) {
            Logger.w(domain, fileName, "Error when clearing cookies")
        }
    }

    /**
     * The event is logged before signOut because afterwards getSignedInUser returns null and the
     * email would be lost.
     */
    fun logout() {
        analyticsRepository.logEvent(SignOutConfirmed(getUserEmailFromUserData(getSignedInUser())))
        firebaseAuth.signOut()
    }

    fun getUserScope(): Scope =
        getKoin().getOrCreateScope(USER_SCOPE_ID, named(USER_SCOPE_NAME))

    /**
     * After closing, the next getUserScope call creates a fresh scope, so session-bound objects
     * are rebuilt for the next user.
     */
    fun closeScope() {
        getUserScope().close()
    }

    /**
     * Firebase calls the listener when it is registered and on each auth change. A null user ends
     * the stream with an error, so it stops at sign-out. LATEST keeps only the newest user for a
     * slow consumer, and cancelling removes the listener.
     */
    fun createAuthCheckingFlowable(): Flowable<FirebaseUser> {
        return Flowable.create({ userEmitter ->
            val firebaseAuthListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
                val currentUser = firebaseAuth.currentUser
                if (currentUser != null) {
                    userEmitter.onNext(currentUser)
                } else {
                    userEmitter.onError(Exception("User is not logged in"))
                }
            }

            firebaseAuth.addAuthStateListener(firebaseAuthListener)

            userEmitter.setCancellable { firebaseAuth.removeAuthStateListener(firebaseAuthListener) }
        }, BackpressureStrategy.LATEST)
    }
}
