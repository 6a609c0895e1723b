/*
 * Onboards a car diffuser through the repository and emits the outcome as a flow. The request
 * wraps the onboarding data and the response wraps the repository's boolean. Both value classes
 * compare and hash by their single field, as data classes would.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.flow

internal class OnboardCarDiffuserUseCase(
  private val carDiffuserRepository: CarDiffuserRepository,
) : Loggable, FlowUseCase<OnboardCarDiffuserUseCase.RequestValues, OnboardCarDiffuserUseCase.ResponseValues>() {
  override val domain: Domain = Domain.CARDIFFUSERONBOARDING

  override val fileName: String = "OnboardCarDiffuserUseCase"

  /**
   * The flow is cold, so the repository is called only when a collector starts, once for each
   * collection.
   */
  override fun executeUseCase(requestValues: RequestValues) = flow {
      withRequestValues(requestValues) { values ->
          val isOnboarded = carDiffuserRepository.onboardCarDiffuser(values.onboardCarDiffuser)
          // Emits one response for each repository call.
          emit(ResponseValues(isOnboarded))
      }
  }

  internal class RequestValues(
    val onboardCarDiffuser: OnboardCarDiffuser,
  ) : UseCase.RequestValues {
    /**
     * Equality depends only on onboardCarDiffuser, matching hashCode, so equal requests hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is RequestValues) return false
      if (onboardCarDiffuser != other.onboardCarDiffuser) return false
      return true
    }

    override fun hashCode(): Int {
      return onboardCarDiffuser.hashCode()
    }

    override fun toString(): String = "RequestValues(onboardCarDiffuser=$onboardCarDiffuser)"
  }

  internal class ResponseValues(
    val isOnboarded: Boolean,
  ) : UseCase.ResponseValues {
    /**
     * Follows the same single-field rule: two responses are equal when isOnboarded matches.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ResponseValues) return false
      if (isOnboarded != other.isOnboarded) return false
      return true
    }

    override fun hashCode(): Int {
      return isOnboarded.hashCode()
    }

    override fun toString(): String = "ResponseValue(isOnboarded=$isOnboarded)"
  }
}
