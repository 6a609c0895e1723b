/*
 * Loads the getting-started content from the session-scoped repository and wraps it in a single
 * response on a cold flow, so the repository is called each time the flow is collected.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.gettingstartedwithpura.GettingStartedWithPuraContent
import com.daldevio.datasources.repositories.GettingStartedWithPuraRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetGettingStartedWithPuraUseCase(
    @ScopeId(name = "userSessionId")
    val repository: GettingStartedWithPuraRepository
) : FlowUseCase<GetGettingStartedWithPuraUseCase.GettingStartedRequest, GetGettingStartedWithPuraUseCase.GettingStartedResponse>() {
    /**
     * The request values are ignored, and the content does not depend on any input.
     */
    public override fun executeUseCase(requestValues: GettingStartedRequest?): Flow<GettingStartedResponse> {
        return flow {
            val response = repository.getGettingStartedWithPuraContents()

            emit(GettingStartedResponse(response))
        }
    }

    sealed class GettingStartedRequest : UseCase.RequestValues
    /**
     * The content may be null, and toString prints it under the label ResponseValue.
     */
    data class GettingStartedResponse(
        val content: GettingStartedWithPuraContent?
    ) : UseCase.ResponseValues {
        override fun toString(): String = "ResponseValue(data=$content)"
    }
}
