/*
 * Deletes the user's account through a session-scoped user repository and reports completion as
 * one emitted response. The work runs only when the returned cold flow is collected.
 */
package com.daldevio.android.settings.account

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class DeleteAccountUseCase(@param:ScopeId(name = "userSessionId") private val userRepository: UserRepository) :
    FlowUseCase<DeleteAccountUseCase.DeleteAccountRequest, DeleteAccountUseCase.DeleteAccountResponse>() {

  class DeleteAccountRequest(
      val email: String,
      val firebaseUserId: String,
      val puraUserId: String,
  ) : UseCase.RequestValues

  class DeleteAccountResponse : UseCase.ResponseValues

  override fun executeUseCase(requestValues: DeleteAccountRequest?): Flow<DeleteAccountResponse> =
      flow {
        withRequestValues(requestValues) { request ->
          userRepository.deleteAccount(request.email, request.firebaseUserId, request.puraUserId)
          // The response is emitted only after deleteAccount returns, so if it throws, nothing is
          // emitted and the exception reaches the collector.
          emit(DeleteAccountResponse())
        }
      }
}
