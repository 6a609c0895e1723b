/*
 * Callback that receives the old and new Diffuser on an update, and a nullable Diffuser on
 * removal.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.diffuser.Diffuser

interface DeviceEventListener {

    fun onDeviceDataUpdate(originalEntity: Diffuser, newEntity: Diffuser)

    fun onDeviceRemoved(removedEntity: Diffuser?)

}
