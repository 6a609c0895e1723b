/*
 * Wraps one diffuser as a no-argument suspend task that asks the repository to collect its entity
 * and handle unset bays.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser

@Suppress("WARNINGS")
class DeviceEntityCollectionTask(
    private val repository: DeviceStateRepositoryImpl,
    private val deviceEntity: Diffuser
): suspend () -> Unit {

    override suspend fun invoke() {
        // The cast throws ClassCastException when the diffuser is not a HomeDiffuser.
        repository.collectDeviceEntityAndHandleUnsetBays(deviceEntity as HomeDiffuser)
    }
}
