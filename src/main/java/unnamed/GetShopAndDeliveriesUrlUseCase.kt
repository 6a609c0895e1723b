/*
 * Builds a flow that turns the signed-in user's session into the marketplace and deliveries
 * multipass URLs. The session stream from ConfigStore goes through a token-validity check, a
 * predicate on the signed-in state, calls given a count of 1 and a 30000 ms window, and a swap of
 * each session for the auth Single. The resulting chain passes through rbe.a into
 * MultipassUrlsFlow. MultipassUrlsFlow hands each Token to a MultipassUrlsCollector. That
 * collector sends the token string to the auth service and either emits one MultipassUrlsResponse
 * downstream or rethrows the API error.
 */
package unnamed

import com.amazonaws.mobile.client.UserState
import com.amazonaws.mobile.client.results.Token
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.rest.services.auth.GetCustomTokenResponseEntity
import com.daldevio.rest.services.auth.GetMultipassUrlsRequestEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import java.util.concurrent.TimeUnit
import timber.log.Timber

class GetShopAndDeliveriesUrlUseCase(
    private val awsUserManager: ConfigStore,
    private val apiProvider: ApiProvider
) : FlowUseCase<GetShopAndDeliveriesUrlUseCase.NoRequestValues, GetShopAndDeliveriesUrlUseCase.MultipassUrlsResponse>() {
    /**
     * requestValues is never read, so the output depends only on the stored session and the API
     * provider.
     */
    override fun executeUseCase(requestValues: NoRequestValues?): Flow<MultipassUrlsResponse> {
        val urlFlow = awsUserManager.getUserSession()
            .a0 {
                // Sessions whose tokens are no longer valid end the stream with an error
                val state = it.authUserState
                // Only these two token-invalid states go to usb.V. Every other state, including
                // other signed-out ones, passes the unchanged session to usb.t0.
                if (state == UserState.SIGNED_OUT_FEDERATED_TOKENS_INVALID ||
                    state == UserState.SIGNED_OUT_USER_POOLS_TOKENS_INVALID
                ) {
                    Timber.e(Domain.MOBILE, "GetShopAndDeliveriesUrlUseCase", "User's token expired when loading multipass URLs")
                    usb.V(IllegalStateException("Tokens expired"))
                } else {
                    usb.t0(it)
                }
            }
            .Q0 { userSession ->
                userSession.authUserState != UserState.SIGNED_IN
            }.c1(1L)
            .h1(30000L, TimeUnit.MILLISECONDS)
            .flatMapSingle {
                // The session object is discarded here; the Token comes from getAuthSingle on the
                // same ConfigStore.
                awsUserManager.getAuthSingle()
            }
        // flowOn moves everything upstream to the IO dispatcher, including the API calls made
        // inside MultipassUrlsCollector.emit.
        return MultipassUrlsFlow(rbe.a(urlFlow), this).flowOn(LocalDispatchers.IO)
    }

    /**
     * Each call to collect starts a new collection of the token flow with a fresh collector bound
     * to the caller.
     */
    class MultipassUrlsFlow(
        private val encUrlFlow: Flow<Token>,
        private val useCase: GetShopAndDeliveriesUrlUseCase
    ): Flow<MultipassUrlsResponse> {
        override suspend fun collect(collector: FlowCollector<MultipassUrlsResponse>) {
            encUrlFlow.collect(MultipassUrlsCollector(collector, useCase))
        }
    }
    class MultipassUrlsCollector(
        private val downstreamCollector: FlowCollector<MultipassUrlsResponse>,
        private val useCase: GetShopAndDeliveriesUrlUseCase
    ): FlowCollector<Token> {
        override suspend fun emit(value: Token) {
            // The request sends null as its first field and the token string as its second;
            // callApi below then runs it under the tag auth_get_multipass_urls.
            val apiResponse = useCase.apiProvider.authService.getMultipassUrls(
                GetMultipassUrlsRequestEntity(
                    null,
                    value.tokenString
                )
            )
            // An ErrorState rethrows its throwable, which ends collection with that error instead
            // of emitting.
            when (val result = ApiCallHelper.callApi(
                rxRequest = apiResponse,
                tag = "auth_get_multipass_urls"
            )) {
                is ErrorState -> throw result.throwable
                is CallSuccess -> {
                    // If result.value is null, both URLs in the emitted response are null.
                    downstreamCollector.emit(
                        MultipassUrlsResponse(
                            marketplaceUrl = (result.value as GetCustomTokenResponseEntity?)?.marketplaceUrl,
                            deliveriesUrl = (result.value as GetCustomTokenResponseEntity?)?.deliveriesUrl
                        )
                    )
                }
            }
        }

    }
    class MultipassUrlsResponse(
        val marketplaceUrl: String?,
        val deliveriesUrl: String?
    ) : UseCase.ResponseValues

    /**
     * Has no members; executeUseCase takes it as nullable and ignores it.
     */
    abstract class NoRequestValues : UseCase.RequestValues
}
