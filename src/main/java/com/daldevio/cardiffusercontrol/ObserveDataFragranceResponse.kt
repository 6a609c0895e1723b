/*
 * Turns a fragrance-details response into controller state. Any state other than a Response
 * carrying a DataFragranceEntity is ignored. Otherwise the code sets or clears the FRAGRANCE_LOW
 * and UNKNOWN_FRAGRANCE banners, merges the entity's text and image URLs into the current diffuser
 * details, and refreshes the immersive UI.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.datasources.entity.DataFragranceEntity
import java.util.concurrent.TimeUnit

internal suspend fun CarDiffuserController.observeDataFragranceResponse(screenState: BLECarDiffuserScreenState) {
    if (screenState !is BLECarDiffuserScreenState.Response<*>) return

    when (val response = screenState.response) {
        is DataFragranceEntity -> {
            // A missing, zero or negative expected life falls back to 30 hours, and that value is
            // also the one stored.
            val expectedLifeInHours = response.expectedLifeHours?.takeIf { it > 0 } ?: 30

            // The expression reduces to the stored runtime in whole hours, truncated by integer
            // division. 108000 seconds gives 30, so with the default the low banner shows, while
            // 107999 seconds gives 29 and clears it.
            val cartridgeUsageInHours =
                (expectedLifeInHours - (expectedLifeInHours - diffuserDetailsData.value.cartridgeRunTimeSeconds / TimeUnit.HOURS.toSeconds(
                    1
                ))).toInt()

            if (cartridgeUsageInHours >= expectedLifeInHours) {
                updateDiffuserControlBannersPriorityList(
                    true,
                    DiffuserControlCarStatusBannersType.FRAGRANCE_LOW,
                )
            } else updateDiffuserControlBannersPriorityList(
                false,
                DiffuserControlCarStatusBannersType.FRAGRANCE_LOW,
            )

            // UKNC is the code the notification handler stores for NULL or BIST cartridges.
            if (response.fragranceVialCode == "UKNC") {
                updateDiffuserControlBannersPriorityList(
                    true,
                    DiffuserControlCarStatusBannersType.UNKNOWN_FRAGRANCE,
                )
            } else updateDiffuserControlBannersPriorityList(
                false,
                DiffuserControlCarStatusBannersType.UNKNOWN_FRAGRANCE,
            )

            // Copying the current details keeps the runtime and cartridge fields set over BLE, and
            // the square image falls back to the background image URL.
            val data = diffuserDetailsData.value.copy(
                brandName = response.brand ?: "",
                fragranceDescription = response.description ?: "",
                fragranceName = response.name,
                fragranceId = response.id,
                expectedLifeHours = expectedLifeInHours,
                sqImgUrl = response.squareImageUrl ?: response.backgroundImageUrl,
                vialImgUrl = response.vialUrl,
                bgImgUrl = response.backgroundImageUrl
            )
            updateDiffuserDetailsData(data)
            updateCarDiffuserImmersiveUiState()
        }

        else -> Unit
    }
}
