/*
 * Click handler for a status banner. It asks the sheet callback to open the connection-tips bottom
 * sheet when its banner type is CONNECTION_TIPS, and does nothing otherwise.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType

private class StatusBannerClickHandler(val bannerType: DiffuserControlCarStatusBannersType,
        val onSheet: Function1<CarDiffuserSettingsBottomSheetType, Unit>) : Function1<DiffuserControlCarStatusBannersType,
        Unit> {
    fun onBannerClick(it: DiffuserControlCarStatusBannersType) {
        // The comparison uses the bannerType fixed at construction, not the value passed to the
        // handler.
        if (this.bannerType == DiffuserControlCarStatusBannersType.CONNECTION_TIPS) {
            this.onSheet.invoke(CarDiffuserSettingsBottomSheetType.CONNECTION_TIPS)
        }
    }

    override fun invoke(p1: DiffuserControlCarStatusBannersType) {
        onBannerClick(p1)
    }
}
