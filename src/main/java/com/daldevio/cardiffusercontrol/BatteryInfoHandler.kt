/*
 * Shows or hides the low-battery banner from a reported battery level: levels 0 to 10 ask the
 * controller to show it, and levels 11 to 100 ask it to hide it. Null data does nothing.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.bleapi.car.entities.DiffuserBatteryDetailsData
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType

internal class BatteryInfoHandler(private val controller: CarDiffuserController) {
    suspend operator fun invoke(data: DiffuserBatteryDetailsData?) {
        data?.let {
            // A null level becomes -1 and, like any level above 100, matches neither range, so the
            // banner is left as it was. For example, 10 shows the banner and 11 hides it.
            if ((data.level ?: -1) in 0..10) {
                controller.updateDiffuserControlBannersPriorityList(
                    true,
                    DiffuserControlCarStatusBannersType.BATTERY_LOW
                )
            } else if ((data.level ?: -1) in 11..100) {
                controller.updateDiffuserControlBannersPriorityList(
                    false,
                    DiffuserControlCarStatusBannersType.BATTERY_LOW
                )
            }
        }
    }
}
