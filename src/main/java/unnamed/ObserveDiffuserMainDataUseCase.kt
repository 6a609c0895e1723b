/*
 * Combines connectivity and the repository's diffuser stream into a stream of main-screen
 * responses. executeUseCase switches on each connectivity change, emitting one not-loaded response
 * while offline or the output of buildMainDataFlow while online. buildMainDataFlow debounces
 * repository lists and passes them through detectNewDiffusers, which compares each diffuser with
 * its snapshot from the previous list and asks DetectSmartVialsUseCase for newly inserted vials.
 * previousDiffusers and knownDiffuserIds are instance state kept across emissions and across
 * executions.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx3.asFlow

class ObserveDiffuserMainDataUseCase(
   private val networkStateObserver: NetworkStateObserver,
   private val deviceStateRepository: DeviceStateRepository,
   private val detectNewSmartVialsUseCase: DetectSmartVialsUseCase
) : FlowUseCase<ObserveDiffuserMainDataUseCase.ObserveDiffuserRequest, ObserveDiffuserMainDataUseCase.ObserveDiffuserResponse>(), Loggable {

   class ObserveDiffuserRequest : UseCase.RequestValues

   class ObserveDiffuserResponse(
      val isHomeLoaded: Boolean,
      val diffuserCount: Int = 0,
      val homeDiffusers: List<HomeDiffuser> = emptyList(),
      val detectedNewSmartVials: List<HomeDiffuser> = emptyList()
   ) : UseCase.ResponseValues

   override val domain = Domain.MOBILE
   override val fileName = "ObserveDiffuserMainDataUseCase"

   /**
    * Snapshot of the last processed list, replaced after every call to detectNewDiffusers and
    * emptied when the data flow fails.
    */
   private val previousDiffusers = mutableListOf<HomeDiffuser>()
   /**
    * Ids that may be diffed; emptied at each execution, so a diffuser must be seen once after that
    * before vial detection runs for it.
    */
   private val knownDiffuserIds = mutableListOf<String>()

   /**
    * Returns vials found across all diffusers in position order; a diffuser only reaches vial
    * detection when it is already in the snapshot and its id is known, e.g. from its second list
    * onward.
    */
   fun detectNewDiffusers(diffusers: List<HomeDiffuser>): List<HomeDiffuser> {
      val vialsFound = mutableListOf<HomeDiffuser>()

      val newPreviousList = mutableListOf<HomeDiffuser>()
      diffusers.sortedWith(DiffuserSortComparator()).forEach { diffuser ->
         val previousDiffuserIndex = previousDiffusers.indexOfFirst { it.deviceId == diffuser.deviceId }

         if (previousDiffuserIndex == -1) { // If not found, it's a new Diffuser
            knownDiffuserIds += diffuser.deviceId // For detection of just added before detecting vials
         } else if (!knownDiffuserIds.contains(diffuser.deviceId)) { // Diffuser seen before but its id not known yet - only remember it
            knownDiffuserIds += diffuser.deviceId
         } else { // Inner state has changed, detect if the change is new smart vial
            val request = DetectSmartVialsUseCase.Request(previousDiffusers[previousDiffuserIndex], diffuser)
            val response = detectNewSmartVialsUseCase.run(request)

            vialsFound.addAll(response.detectedSmartVials)
         }
         newPreviousList.add(diffuser) // Update base reference for future comparison
      }
      // Replacing the whole snapshot drops diffusers missing from the new list, so if they come
      // back they are handled as new.
      previousDiffusers.clear()
      previousDiffusers.addAll(newPreviousList)
      return vialsFound
   }

   private fun buildMainDataFlow(): Flow<ObserveDiffuserResponse> {
      return loadDiffusers()
         .flowOn(LocalDispatchers.IO)
         .catch { throwable ->
            previousDiffusers.clear()
            // Rethrowing keeps the error visible to the collector; the cleared snapshot means the
            // next run does not diff against the failed run's data.
            throw throwable
         }
         .debounce(100)
         .map { diffusers ->
            val homeDiffusers = diffusers.filterIsInstance<HomeDiffuser>()
            // Because of the 100 ms debounce, a list followed by another within that time is never
            // diffed.
            val homeDevices = detectNewDiffusers(homeDiffusers)

            ObserveDiffuserResponse(true, diffusers.size, homeDiffusers, homeDevices)
         }
   }

   override fun executeUseCase(requestValues: ObserveDiffuserRequest): Flow<ObserveDiffuserResponse> {
      knownDiffuserIds.clear()
      // distinctUntilChanged keeps repeated equal states from restarting the inner flow.
      val connectionState = networkStateObserver.observeNetworkConnectionState().distinctUntilChanged()
      // transformLatest cancels the running data flow when connectivity changes, so an offline
      // state stops repository observation.
      return connectionState.asFlow().flowOn(LocalDispatchers.IO).transformLatest { isConnected ->
         emitAll(if (isConnected) buildMainDataFlow() else flowOf(ObserveDiffuserResponse(false)))
      }
   }

   /**
    * buildMainDataFlow calls this with no models, passing an empty vararg to the repository.
    */
   private fun loadDiffusers(vararg diffuserModels: DiffuserModel): Flow<List<HomeDiffuser>> {
      return deviceStateRepository.observeDiffusers(*diffuserModels)
         .subscribeOn(RxSchedulers.io)
         .asFlow()
   }

   /**
    * Orders ascending by position, e.g. positions 3, 1, 2 are visited as 1, 2, 3; sortedWith is
    * stable, so equal positions keep input order.
    */
   class DiffuserSortComparator : Comparator<HomeDiffuser> {
      override fun compare(o1: HomeDiffuser, o2: HomeDiffuser): Int {
         return compareValues(o1.position, o2.position)
      }
   }

}
