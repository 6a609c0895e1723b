/*
 * Reconciles a newly loaded diffuser list with the previous one so that car diffuser controllers
 * match the car diffusers in the list. processCarDiffusers compares the two lists. When exactly
 * one car diffuser was added, it gets or creates that diffuser's controller and, if the controller
 * is already connected over BLE, fills its details from the bay, starts observations and marks the
 * entry connected. When exactly one was removed, its controller is dropped. Each call that gets
 * past the unchanged-list check also passes the car pro ids to the auto-connect processor, which
 * is registered with the scanning coordinator at construction.
 */
package com.daldevio.android.diffuserlist

import com.daldevio.autodetect.scaning.BleScanningCoordinator
import com.daldevio.autodetect.scaning.processors.CarProAutoConnectProcessor
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.starCarDiffuserObservation
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.CarDiffuserBay
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.usersession.UserSessionScope
import org.koin.core.component.KoinComponent
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import unnamed.CarDiffuserDataProcessor
import unnamed.toFanIntensityValue

@Scoped(binds = [CarDiffuserDataProcessor::class])
@Scope(name = "userSession")
class CarDiffuserDataProcessorImpl : KoinComponent, CarDiffuserDataProcessor, Loggable {

    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "CarDiffuserProcessorImpl"

    /**
     * The three dependencies are resolved lazily from the user session scope on first access.
     */
    private val bleScanningCoordinator: BleScanningCoordinator by UserSessionScope.getOrCreateScope().inject()

    private val carProAutoConnectProcessor: CarProAutoConnectProcessor by UserSessionScope.getOrCreateScope().inject()

    private val carConnectionsManager: CarConnectionsManager by UserSessionScope.getOrCreateScope().inject()

    init {
        // Touching the coordinator here resolves both it and the processor as soon as this scoped
        // instance is created, so registration happens once per instance.
        bleScanningCoordinator.registerProcessor(carProAutoConnectProcessor)
    }

    override fun processCarDiffusers(
        currentList: List<Diffuser>,
        newDiffusers: List<Diffuser>,
    ): List<Diffuser> {
        // No actual change here and we already have up-to-date entry.
        if (currentList.size == newDiffusers.size && currentList.map { it.diffuserId }
                .containsAll(newDiffusers.map { it.diffuserId })
        ) {
            // Order is ignored: old ids [a, b] and new [b, a] return here without touching
            // controllers or auto-connect. The new list is returned, so field changes on the same
            // ids are kept.
            return newDiffusers
        }

        val oldCarDiffusersList = currentList.filterIsInstance<CarDiffuser>()
        val newCarDiffusersList = newDiffusers.filterIsInstance<CarDiffuser>()

        // Only a change of exactly one car diffuser is handled. For example, going from 2 to 4 car
        // diffusers falls to the else branch, and no controller is created or removed.
        val updatedDiffuserList = when {
            oldCarDiffusersList.size + 1 == newCarDiffusersList.size -> {
                handleAddedCarDiffuser(oldCarDiffusersList, newCarDiffusersList, newDiffusers)
            }

            oldCarDiffusersList.size == newCarDiffusersList.size + 1 -> {
                handleRemovedCarDiffuser(oldCarDiffusersList, newCarDiffusersList)
                newDiffusers
            }

            else -> {
                newDiffusers
            }
        }

        // This receives the whole current car list, not just the change, so the processor's id set
        // is replaced on every pass.
        updateAutoConnectProcessing(newCarDiffusersList)
        return updatedDiffuserList
    }

    private fun updateAutoConnectProcessing(carDiffusers: List<CarDiffuser>) {
        val carProIds = carDiffusers
            .filter { item -> item.diffuserModel == DiffuserModel.PURA_CAR_PRO }.map {
                it.diffuserId
            }
        // The ids are pushed even when the list is empty. Scanning is started only when car pro
        // ids exist and is never stopped here.
        carProAutoConnectProcessor.updateCarProOnboardedDiffuserIds(carProIds)
        if (carProIds.isNotEmpty()) {
            bleScanningCoordinator.startPeriodicScanning()
        }
    }


    /**
     * This asks every controller the manager holds to re-send its latest data; the call name
     * indicates this only happens when that controller is connected.
     */
    override fun askForLastCarDiffusersDataIfConnected() {
        carConnectionsManager.getAllCarDiffuserControllers()
            .forEach {
                it.tryTriggerMediatorNotificationIfConnected()
            }
    }

    private fun handleRemovedCarDiffuser(
        currentCarDiffusers: List<CarDiffuser>,
        newCarDiffusers: List<CarDiffuser>,
    ) {
        // Remove Car Controller in case of diffuser deleted.
        val removedCarDiffusers =
            currentCarDiffusers.toSet() - newCarDiffusers.toSet()
        // The set difference compares whole CarDiffuser objects, not diffuserId alone.
        removedCarDiffusers.forEach {
            carConnectionsManager.removeCarController(it.diffuserId)
        }
    }

    private fun handleAddedCarDiffuser(
        currentCarDiffusers: List<CarDiffuser>,
        newCarDiffusers: List<CarDiffuser>,
        allDiffusers: List<Diffuser>,
    ): List<Diffuser> {
        // In this case, we should be checking connection to the newly added device and initialize its Controller.
        val newCarDiffuser =
            (newCarDiffusers - currentCarDiffusers.toSet())
        // Every diffuser is kept in its original order. Only the entry whose id matches the added
        // car diffuser gets isConnected set, and apply mutates that same object in place.
        return allDiffusers.map { diffuser ->
            val newCarDiffuser =
                newCarDiffuser.firstOrNull { it.diffuserId == diffuser.diffuserId }
            newCarDiffuser?.let {
                if (registerAndObserveNewCarController(
                        newCarDiffuser.diffuserId, newCarDiffuser.diffuserModel, newCarDiffuser.bay
                    )
                ) {
                    (diffuser as? CarDiffuser)?.apply { isConnected = true } ?: diffuser
                } else {
                    (diffuser as? CarDiffuser)?.apply { isConnected = false } ?: diffuser
                }
            } ?: diffuser
        }
    }


    // Also fillup diffuser details
    private fun registerAndObserveNewCarController(
        diffuserId: String, diffuserModel: DiffuserModel, carDiffuserBay: CarDiffuserBay
    ): Boolean {
        // getOrCreate reuses an existing controller for this id instead of making a second one.
        val carDiffuserController =
            carConnectionsManager.getOrCreateCarConnectionManager(diffuserId)

        // The model is stored before the connection check, so it is set even when the result is
        // false.
        carDiffuserController.diffuserModel = diffuserModel

        if (carDiffuserController.isConnectedToBLEDevice()) {
            updateControllerDetails(carDiffuserController, carDiffuserBay)
            // Diffuser observation is started before the controller's other observations.
            carDiffuserController.starCarDiffuserObservation(diffuserId)
            carDiffuserController.startAllObservations()
            return true
        } else {
            return false
        }
    }

    private fun updateControllerDetails(
        carDiffuserController: CarDiffuserController, carDiffuserBay: CarDiffuserBay
    ) {
        val carDiffuserCode = carDiffuserBay.code

        // With no bay code, only isConnected is updated, and no fragrance or cartridge data is
        // copied.
        if (carDiffuserCode == null || carDiffuserCode.isBlank()) {
            carDiffuserController.updateDiffuserDetailsDataNew(false) { data ->
                data.copy(isConnected = true)
            }
        } else {
            // Missing bay values fall back to defaults. A null wearingTime becomes 0, and a
            // missing fragrance leaves its name, id and image URL as empty strings.
            carDiffuserController.updateDiffuserDetailsDataNew(false) { data ->
                data.copy(
                    cartridgeRunTimeSeconds = carDiffuserBay.wearingTime ?: 0L,
                    fragranceIntensity = carDiffuserBay.fanIntensity.toFanIntensityValue(),
                    fragranceName = carDiffuserBay.fragrance?.name ?: "",
                    fragranceCode = carDiffuserBay.code,
                    fragranceId = carDiffuserBay.fragrance?.id ?: "",
                    isLowFragrance = carDiffuserBay.isFragranceLow,
                    sqImgUrl = carDiffuserBay.fragrance?.squareImageUrl ?: "",
                    isConnected = true
                )
            }
        }
    }
}
