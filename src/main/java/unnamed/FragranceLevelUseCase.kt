/*
 * The use case's executeUseCase validates the request values, casts them to Request (getting null
 * for any other type), and returns the flow from buildLevelFlow, which hands that request to
 * withRequestValues with a block that validates it again.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class FragranceLevelUseCase(
    private val fragranceRepository: FragranceRepository
) : FlowUseCase() {

    abstract class Request : UseCase.RequestValues

    /**
     * Equality and hashCode both rest on percentage alone; the hash is the percentage itself, for
     * example 75.
     */
    class Response2(private val percentage: Int) : UseCase.ResponseValues {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Response2) return false

            return percentage == other.percentage
        }

        override fun hashCode(): Int {
            return percentage
        }

        override fun toString(): String {
            return "ResponseValues(percentage=$percentage)"
        }
    }

    override fun executeUseCase(values: UseCase.RequestValues): Flow<UseCase.ResponseValues> {
        ArgumentValidator.validate(values)
        return buildLevelFlow(values as? Request)
    }

    fun buildLevelFlow(request: Request?): Flow<UseCase.ResponseValues> = flow {
        withRequestValues(request) { requestValues: Request ->
            ArgumentValidator.validate(requestValues)
        }
    }
}
