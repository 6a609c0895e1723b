/*
 * Turns a list of URL pairs into authenticated URLs for the signed-in user, emitting one response.
 * The flow waits for a signed-in session, reads that user's ID token and passes it with the URLs
 * to the e-commerce repository, all upstream of flowOn on the IO dispatcher.
 */
package com.daldevio.datasources.usecase

import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.ECommerceRepository

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.timeout

import org.koin.core.annotation.Factory
import unnamed.AuthenticatedUrl
import unnamed.UrlPair

@Factory
class GetAuthenticatedUrlsUseCase(
    private val awsUserManager: AwsUserManager,
    private val eCommerceRepository: ECommerceRepository
) : FlowUseCase<
        GetAuthenticatedUrlsUseCase.AuthenticatedUrlsRequest,
        GetAuthenticatedUrlsUseCase.AuthenticatedUrlsResponse>() {

    class AuthenticatedUrlsRequest(val urls: List<UrlPair>) : UseCase.RequestValues
    class AuthenticatedUrlsResponse(val authenticatedUrls: List<AuthenticatedUrl?>) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: AuthenticatedUrlsRequest?): Flow<AuthenticatedUrlsResponse> {
        // Skipping signed-out states and taking one makes the token lookup run once, after the
        // first signed-in state; with no such state within 30 seconds, timeout fails the flow.
        return awsUserManager.userSessionState
            .dropWhile { !it.isSignedIn }
            .take(1)
            .timeout(30.seconds)
            .map {
                val userIdToken = awsUserManager.userIdToken()
                // A signed-in session with no ID token ends the flow with an error rather than
                // calling the repository.
                userIdToken?.idToken ?: throw IllegalStateException("User ID token is null")
            }
            .map { token ->
                val requestUrls = requestValues?.urls ?: emptyList()
                // A null request sends an empty URL list, while a null result from the repository
                // fails the flow.
                val authenticatedUrls = eCommerceRepository.getAuthenticatedUrls(token, requestUrls)
                    ?: throw NoSuchElementException("Failed to authenticate URLs")
                AuthenticatedUrlsResponse(authenticatedUrls)
            }
            .flowOn(LocalDispatchers.IO)
    }
}
