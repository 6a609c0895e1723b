/*
 * Holds a scent change for one device's diffuser bay as a pending action.
 */
package com.daldevio.android.core

import com.daldevio.base.entities.DiffuserBayType
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChangeScentAction(val deviceId: String, val bayType: DiffuserBayType): PendingAction()
