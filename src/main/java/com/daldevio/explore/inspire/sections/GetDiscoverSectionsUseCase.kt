/*
 * Fetches discover data as a one-shot flow from a DiscoverRepository resolved through the Koin
 * scope id userSessionId. executeUseCase wraps a single getDiscoverDataV2 call and emits exactly
 * one response carrying the result.
 */
package com.daldevio.explore.inspire.sections

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.discover.DiscoverData
import com.daldevio.datasources.repositories.DiscoverRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetDiscoverSectionsUseCase(
    @ScopeId(name = "userSessionId")
    val repository: DiscoverRepository,
) :
    FlowUseCase<GetDiscoverSectionsUseCase.GetDiscoverSectionsRequest, GetDiscoverSectionsUseCase.GetDiscoverSectionsResponse>() {
    /**
     * Has no members, and executeUseCase never reads its argument, so passing null works.
     */
    abstract class GetDiscoverSectionsRequest : UseCase.RequestValues

    data class GetDiscoverSectionsResponse(
        val data: DiscoverData,
    ) : UseCase.ResponseValues {
        /**
         * Labels the output as ResponseValue rather than using the class name.
         */
        override fun toString(): String = "ResponseValue(data=$data)"
    }

    override fun executeUseCase(requestValues: GetDiscoverSectionsRequest?): Flow<GetDiscoverSectionsResponse> {
        return flow {
            // A missing DiscoverData fails the flow, which run() reports as Fail.
            val data = checkNotNull(repository.getDiscoverDataV2()) { "No discover data" }
            emit(GetDiscoverSectionsResponse(data = data))
        }
    }
}
