/*
 * Streams the bay contents of one home diffuser, identified by device id, as a map from bay type
 * to fragrance details together with the diffuser's display name. The repository stream is
 * converted to a Flow and runs upstream on the IO dispatcher.
 */
package com.daldevio.devicesetup.usecase

import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import com.daldevio.base.entities.DiffuserBayType
import unnamed.BayFragrance

@Factory
class ObserveBaysUseCase(
	@param:ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<ObserveBaysUseCase.BaysRequestValues, ObserveBaysUseCase.BaysResponseValues>() {
	override fun executeUseCase(requestValues: BaysRequestValues?): Flow<BaysResponseValues> {
		// A null request fails at once with an exception instead of emitting.
		val request = requestValues ?: throw NullPointerException("No request values passed to the UseCase")

		return deviceStateRepository.observeHomeDiffuser(request.deviceId)
			.filter { !it.isEmpty() }
			.map { homeDiffuserOptional ->
				val diffuser = homeDiffuserOptional.get()
				BaysResponseValues(
					bays = diffuser.bays.mapValues { (_, value) ->
						BayFragrance(
							rawFragranceCode = (value as HomeDiffuserBay).rawFragranceCode.orEmpty(),
							vialId = (value as HomeDiffuserBay).vialId.orEmpty(),
							vialUrl = (value as HomeDiffuserBay).fragrance?.vialUrl.orEmpty(),
							isLaidInDiffuser = (value as HomeDiffuserBay).fragrance?.isUnknown() == true,
						)
					},
					diffuserName = diffuser.diffuserName.name
				)
			}
			.asFlow()
			.flowOn(LocalDispatchers.IO)
	}

	data class BaysRequestValues(
		val deviceId: String
	) : UseCase.RequestValues

	data class BaysResponseValues(
		val bays: Map<DiffuserBayType, BayFragrance>,
		val diffuserName: EmojiString
	) : UseCase.ResponseValues
}
