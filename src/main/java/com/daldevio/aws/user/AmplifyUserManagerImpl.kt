/*
 * Wraps an Amplify Kotlin auth facade to report the Cognito sign-in state, session and tokens of
 * the current user. Each query method calls fetchAuthSession and casts the result to
 * AWSCognitoAuthSession before reading or converting it. userSessionState merges two sources: a
 * private shared flow that token fetches with forceRefresh push into, and the Amplify Hub auth
 * channel. Each read of that property pushes one event into the shared flow, so a new collector
 * gets a session at once. signOut runs on an IO dispatcher and logs before and after the call.
 */
package com.daldevio.aws.user

import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.auth.options.AuthFetchSessionOptions
import com.amplifyframework.hub.HubChannel
import com.amplifyframework.hub.HubEvent
import com.amplifyframework.kotlin.auth.KotlinAuthFacade
import com.amplifyframework.kotlin.core.Amplify
import com.daldevio.aws.utility.AwsUserIdToken
import com.daldevio.aws.utility.asAwsUserSession
import com.daldevio.aws.utility.parseAwsUserIdToken
import com.daldevio.base.logging.Domain
import timber.log.Timber
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.LocalDispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.withContext

/**
 * The only state this class holds is the refresh event flow; every answer is fetched fresh from
 * authClient.
 */
class AmplifyUserManagerImpl(
    private val authClient: KotlinAuthFacade,
) : AwsUserManager, Loggable {

    override val domain: Domain = Domain.AWS
    override val fileName = "AmplifyUserManagerImpl"


    override suspend fun getCurrentUser(): AwsUser? {
        // A session that is not a Cognito session fails this cast with an exception that is not
        // caught here.
        val authSession = authClient.fetchAuthSession() as AWSCognitoAuthSession
        return if(authSession.isSignedIn) authSession.asAwsUserSession().user else null
    }

    override suspend fun getUserSession(): AwsUserSession {
        return (authClient.fetchAuthSession() as AWSCognitoAuthSession).asAwsUserSession()
    }

    /**
     * One replayed value plus one extra slot with DROP_OLDEST means emit never suspends and
     * tryEmit always succeeds, while bursts of refreshes collapse into the latest one.
     */
    private val refreshEvents = MutableSharedFlow<Unit>(1, 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    @OptIn(ExperimentalCoroutinesApi::class)
    override val userSessionState: Flow<AwsUserSession>
        get() {
            // mapLatest cancels a fetch still in progress when a newer refresh arrives, so only
            // the newest session is emitted.
            val forceRefreshFlow = refreshEvents.mapLatest {
                val session = authClient.fetchAuthSession() as AWSCognitoAuthSession
                return@mapLatest session.asAwsUserSession()
            }

            // The predicate drops Hub events named SUCCEEDED or FAILED and keeps all others.
            val authObservationFlow = Amplify.Hub.subscribe(HubChannel.AUTH) { event -> event.isOngoingEvent() }
                .mapLatest { authEvent ->
                if (authEvent.name != "SIGNED_IN"){
                    Timber.i(this, message = "AWS User not signed in", t = null, functionName = "userSessionState", mapOf("state" to authEvent.name))
                    return@mapLatest AwsUserSession(isSignedIn = false, isAccountSetupIncomplete = false, user = null)
                }
                Timber.i(this, message = "AWS User signed in", functionName = "userSessionState")
                return@mapLatest (authClient.fetchAuthSession() as AWSCognitoAuthSession).asAwsUserSession()
            }

            // Initial trigger so one session state is emitted as soon as the flow is created
            refreshEvents.tryEmit(Unit)

            // Values from both sources arrive in whatever order they occur, so one state can
            // appear twice. For example, the replayed initial refresh and a SIGNED_IN event both
            // emit a signed-in session.
            return merge(forceRefreshFlow, authObservationFlow)
        }

    /**
     * Any failure other than cancellation, including a session that is not a Cognito session, is
     * logged and yields null instead of throwing.
     */
    override suspend fun getUserTokens(forceRefresh: Boolean): AwsUserTokens? = try {
        // The forceRefresh flag is passed to Amplify, which then refreshes the tokens instead of
        // returning cached ones.
        val fetchOptions = AuthFetchSessionOptions.builder()
            .forceRefresh(forceRefresh)
            .build()
        val session = authClient.fetchAuthSession(fetchOptions) as AWSCognitoAuthSession

        // If this was a force refresh, then emit a new session state event
        if(forceRefresh) refreshEvents.emit(Unit)

        if (session.isSignedIn) {
            val idTokenStr = session.tokensResult.value?.idToken
            val accessTokenStr = session.tokensResult.value?.accessToken

            // If either token is missing, the result is null rather than a partial token set.
            if(idTokenStr != null && accessTokenStr != null) {
                AwsUserTokens(
                    idToken = idTokenStr.parseAwsUserIdToken(),
                    accessToken = accessTokenStr
                )
            } else null
        } else {
            null
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the generic catch so that a cancelled coroutine is not
        // turned into a null result.
        throw e
    } catch (e: Exception) {
        Timber.e(this, message = "Error when fetching AWS user tokens", t = e, functionName = "getUserTokens", mapOf("force_refresh" to forceRefresh))
        null
    }
    /**
     * As in getCurrentUser, fetch or cast failures propagate to the caller.
     */
    override suspend fun isSignedIn(): Boolean {
        return (authClient.fetchAuthSession() as AWSCognitoAuthSession).isSignedIn
    }

    override suspend fun signOut() {
        withContext(LocalDispatchers.IO) {
            try {
                Timber.i(this@AmplifyUserManagerImpl, message = "Sign out AWS user", functionName = "signOut")
                authClient.signOut()
            } catch (e: Exception) {
                // The failure is logged and then rethrown, so callers still see that signing out
                // failed.
                Timber.e(this@AmplifyUserManagerImpl, message = "Sign out failed", t = e, functionName = "signOut")
                throw e
            }
            // This is reached only when authClient.signOut returned without throwing.
            try {
                Timber.i(this@AmplifyUserManagerImpl, message = "Sign out successful", functionName = "signOut")
            } catch (e: Exception) {
                Timber.e(this@AmplifyUserManagerImpl, message = "Sign out failed", t = e, functionName = "signOut")
                throw e
            }
        }
    }

    /**
     * Unlike getUserTokens, this has no catch, so fetch and cast errors reach the caller.
     */
    override suspend fun userAccessToken(forceRefresh: Boolean): String? {
        val fetchOptions = AuthFetchSessionOptions.builder()
            .forceRefresh(forceRefresh)
            .build()
        val session = authClient.fetchAuthSession(fetchOptions) as AWSCognitoAuthSession

        // If this was a force refresh, then emit a new session state event
        if(forceRefresh) refreshEvents.emit(Unit)

        return if(session.isSignedIn) session.accessToken else null
    }

    override suspend fun userIdToken(forceRefresh: Boolean): AwsUserIdToken? {
        val fetchOptions = AuthFetchSessionOptions.builder()
            .forceRefresh(forceRefresh)
            .build()
        val session = authClient.fetchAuthSession(fetchOptions) as AWSCognitoAuthSession

        // If this was a force refresh, then emit a new session state event
        if(forceRefresh) refreshEvents.emit(Unit)

        // Yields null when signed out or when the tokens result holds no id token.
        return if(session.isSignedIn)
            session.tokensResult.value?.idToken?.parseAwsUserIdToken()
        else null
    }

    private companion object {
        /**
         * The Hub subscription in userSessionState uses this as its filter.
         */
        fun HubEvent<*>.isOngoingEvent(): Boolean {
            return !(this.name == "SUCCEEDED" || this.name == "FAILED")
        }
    }
}
