/*
 * Maps a tapped car status banner to its follow-up action: the firmware update callback, a help
 * bottom sheet, or the fragrance swap flow. The handler keeps no state of its own and only
 * dispatches to the three collaborators given to its constructor. The no internet connection and
 * low battery banners lead to no action.
 */
package com.daldevio.cardiffusercontrol.main

import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.cardiffusercontrol.utility.DiffuserControlMainCarScreenBottomSheetType
import com.daldevio.cardiffusercontrol.utility.SwapFragranceActionType
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

class CarStatusBannerHandler(
    private val onFirmwareUpdate: () -> Unit,
    private val bottomSheetHandler: BottomSheetHandler<DiffuserControlMainCarScreenBottomSheetType>,
    private val onSwapFragrance: (SwapFragranceActionType) -> Unit,
) : Function1<DiffuserControlCarStatusBannersType, Unit> {
    override operator fun invoke(bannerType: DiffuserControlCarStatusBannersType) {
        when (bannerType) {
            DiffuserControlCarStatusBannersType.FIRMWARE_UPDATE_AVAILABLE -> {
                onFirmwareUpdate()
            }

            DiffuserControlCarStatusBannersType.NO_INTERNET_CONNECTION -> {
                // No action for this banner.
            }

            // Connection tips and unknown fragrance each open their own help sheet through the
            // shared sheet handler, rather than leaving the screen.
            DiffuserControlCarStatusBannersType.CONNECTION_TIPS -> {
                bottomSheetHandler.showSheet(
                    DiffuserControlMainCarScreenBottomSheetType.CONNECTION_TIPS,
                    true
                )
            }

            DiffuserControlCarStatusBannersType.UNKNOWN_FRAGRANCE -> {
                bottomSheetHandler.showSheet(
                    DiffuserControlMainCarScreenBottomSheetType.UNKNOWN_FRAGRANCE_HELP,
                    true
                )
            }

            DiffuserControlCarStatusBannersType.BATTERY_LOW -> {
                // No action for this banner.
            }

            // A low fragrance banner opens the swap flow with REMOVE_FRAGRANCE, while the
            // no-fragrance clicks in this package start it with INSERT_FRAGRANCE.
            DiffuserControlCarStatusBannersType.FRAGRANCE_LOW -> {
                onSwapFragrance(SwapFragranceActionType.REMOVE_FRAGRANCE)
            }
        }
    }
}
