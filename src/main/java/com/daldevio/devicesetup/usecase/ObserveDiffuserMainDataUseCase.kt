/*
 * Builds a summary of the user's diffusers while the network is connected and reports smart vials
 * newly found in home diffusers between emissions. executeUseCase watches the connection state
 * and, on each change, switches to either one not-loaded value or the repository stream. That
 * stream is debounced and mapped to counts plus detection results. detectSmartVials compares each
 * home diffuser with its previous snapshot. It relies on two mutable lists owned by the instance,
 * which persist across emissions and across calls to executeUseCase.
 */
package com.daldevio.devicesetup.usecase

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.usecase.DetectNewSmartVialsUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx3.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class ObserveDiffuserMainDataUseCase(
	private val networkStateObserver: NetworkStateObserver,
	@param:ScopeId(name = "userSessionId") private val deviceStateRepository: DeviceStateRepository,
	private val detectNewSmartVialsUseCase: DetectNewSmartVialsUseCase
) : FlowUseCase<ObserveDiffuserMainDataUseCase.DiffuserMainDataRequestValues, ObserveDiffuserMainDataUseCase.DiffuserMainDataResponseValues>(),
	Loggable {
	override val domain: Domain = Domain.MOBILE
	override val fileName: String = "ObserveDiffuserMainDataUseCase"

	/**
	 * Snapshot of the previous pass's home diffusers, sorted by position; it is replaced wholesale
	 * on every pass.
	 */
	private val onboardedHomeDiffusers: MutableList<HomeDiffuser> = mutableListOf()
	/**
	 * Ids seen at least once since executeUseCase last cleared it; a diffuser's first sighting is
	 * only recorded, never compared.
	 */
	private val initializedDiffusers: MutableList<String> = mutableListOf()

	/**
	 * Trace for diffuser A: on the first pass it is not in the snapshot, so it is only recorded.
	 * On the next pass it is found and already recorded, so the old and new states are compared.
	 * After a restart, a snapshot entry whose id was cleared is again only recorded.
	 */
	private fun detectSmartVials(diffusers: List<HomeDiffuser>): List<DetectedSmartVialData> {
		val detectedVials = mutableListOf<DetectedSmartVialData>()
		diffusers.sortedBy { it.position }.map {
			val index = onboardedHomeDiffusers.indexOfFirst { hd ->
				hd.diffuserId == it.diffuserId
			}

			if (index != -1) {
				if (!initializedDiffusers.contains(it.diffuserId)) {
					initializedDiffusers.add(it.diffuserId)
				} else {
					val result = detectNewSmartVialsUseCase.run(
						DetectNewSmartVialsUseCase.NewSmartVialsInput(
							onboardedHomeDiffusers[index],
							it
						)
					)
					detectedVials.addAll(result.detectedSmartVials)
				}
			} else {
				initializedDiffusers.add(it.diffuserId)
			}
			// The map returns each diffuser unchanged, so the sorted list becomes the next
			// snapshot.
			it
		}.also { hd ->
			onboardedHomeDiffusers.clear()
			onboardedHomeDiffusers.addAll(hd)
		}
		return detectedVials
	}

	private fun observeHomeDiffusers(vararg diffuserModels: DiffuserModel): Flow<List<Diffuser>> =
		deviceStateRepository.observeDiffusers(*diffuserModels)
			.subscribeOn(RxSchedulers.io)
			.asFlow()

	fun observeDiffusers(): Flow<DiffuserMainDataResponseValues> =
		observeHomeDiffusers()
			.flowOn(LocalDispatchers.IO)
			.catch { cause: Throwable ->
				this@ObserveDiffuserMainDataUseCase.onboardedHomeDiffusers.clear()
				throw cause
			}
			.debounce(100)
			.mapLatest { diffusers ->
				val homeDiffusers = diffusers.filterIsInstance<HomeDiffuser>()
				val carDiffusers = diffusers.filterIsInstance<CarDiffuser>()
				// union builds a set, so items equal to each other count once. For example, 2
				// online home diffusers and 1 connected car diffuser give 3.
				val onlineCount = (homeDiffusers.filter(HomeDiffuser::isOnline)
					.union(carDiffusers.filter(CarDiffuser::isConnected))).size

				DiffuserMainDataResponseValues(
					loaded = true,
					totalCount = diffusers.size,
					homeDiffusers = homeDiffusers,
					detectedNewSmartVials = detectSmartVials(homeDiffusers),
					onlineCount = onlineCount
				)
			}

	override fun executeUseCase(requestValues: DiffuserMainDataRequestValues?): Flow<DiffuserMainDataResponseValues> {
		// Resetting the seen ids means the first pass after each start records diffusers instead
		// of reporting vials.
		initializedDiffusers.clear()
		// Each new connection state cancels the previous inner flow. When offline, a single value
		// with loaded false and zero counts is emitted.
		return networkStateObserver.observeNetworkConnectionState().asFlow().transformLatest {
			emitAll(if (it) observeDiffusers() else flowOf(DiffuserMainDataResponseValues(loaded = false)))
		}
	}

	class DiffuserMainDataRequestValues : UseCase.RequestValues
	/**
	 * The defaults give the empty offline result; only the connected path fills the counts and
	 * lists.
	 */
	class DiffuserMainDataResponseValues(
		val loaded: Boolean,
		val totalCount: Int = 0,
		val homeDiffusers: List<HomeDiffuser> = emptyList(),
		val detectedNewSmartVials: List<DetectedSmartVialData> = emptyList(),
		val onlineCount: Int = 0
	) : UseCase.ResponseValues
}
