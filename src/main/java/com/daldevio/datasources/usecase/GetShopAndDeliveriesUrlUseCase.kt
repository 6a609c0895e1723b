/*
 * Emits the signed-in user's shop and deliveries URLs once. It waits for the session state to
 * report a sign-in, reads that user's ID token, and passes it to the e-commerce repository. The
 * upstream work runs on the IO dispatcher.
 */
package com.daldevio.datasources.usecase

import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.ECommerceRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.*
import org.koin.core.annotation.Factory
import kotlin.time.Duration.Companion.seconds
import kotlin.time.ExperimentalTime

/**
 * Marked for Koin as a factory, so each injection gets a new instance.
 */
@Factory
class GetShopAndDeliveriesUrlUseCase(
    private val awsUserManager: AwsUserManager,
    private val eCommerceRepository: ECommerceRepository
) : FlowUseCase<
        GetShopAndDeliveriesUrlUseCase.GetShopAndDeliveriesRequest,
        GetShopAndDeliveriesUrlUseCase.GetShopAndDeliveriesResponse
        >() {
    abstract class GetShopAndDeliveriesRequest : UseCase.RequestValues

    class GetShopAndDeliveriesResponse(
        val shopUrl: String,
        val deliveriesUrl: String
    ) : UseCase.ResponseValues

    // Only the first signed-in state is used. If none arrives within 30 seconds, timeout ends the
    // flow with an error. A missing ID token throws IllegalStateException. Both errors reach the
    // collector.
    @OptIn(ExperimentalTime::class, ExperimentalCoroutinesApi::class)
    override fun executeUseCase(requestValues: GetShopAndDeliveriesRequest?): Flow<GetShopAndDeliveriesResponse> {
        // Wait for the first signed-in session, then resolve the user's e-commerce URLs
        return awsUserManager.userSessionState
            .dropWhile { !it.isSignedIn }
            .take(1)
            .timeout(30.seconds)
            .map { awsUserManager.userIdToken()?.idToken ?: throw IllegalStateException("User ID token is null") }
            .map { idToken ->
                val urls = eCommerceRepository.getECommerceUrlsForUser(idToken)
                // Copies the repository's two URLs into the use-case response type.
                GetShopAndDeliveriesResponse(shopUrl = urls.shopUrl, deliveriesUrl = urls.deliveriesUrl)
            }
            .flowOn(LocalDispatchers.IO)
    }
}
