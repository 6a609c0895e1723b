/*
 * Applies a fragrance lookup result, delivered through the screen state, to the diffuser details
 * and the status banners. Only a Response state holding FragranceEntity2 is handled; every other
 * state is ignored. The low-fragrance banner depends on the cartridge runtime stored by
 * FragranceDetailsHandler, the unknown-fragrance banner depends on the "UKNC" vial code, and the
 * remaining fields are copied from the entity into the details.
 */
package unnamed

import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import java.util.concurrent.TimeUnit

class FragranceStateHandler(
    private val controller: CarDiffuserController
) {

    fun handle(state: BLECarDiffuserScreenState) {
        if (state is BLECarDiffuserScreenState.Response) {
            when (val response = state.response) {
                is FragranceEntity2 -> {
                    // Falls back to 30 hours when no positive lifetime is reported
                    val expectedLifeHours = response.expectedLifeHours
                        ?.toInt()
                        ?.takeIf { it > 0 }
                        ?: 30

                    // The two expectedLifeHours terms cancel, leaving whole hours of runtime with
                    // seconds truncated by Long division: 108000 s with a 30-hour life gives 30 -
                    // (30 - 30) = 30 hours, and 107999 s gives 29.
                    val runTimeHours =
                        (expectedLifeHours.toLong() - (
                                expectedLifeHours.toLong() -
                                        (controller.diffuserDetailsFlow.value
                                            .cartridgeRunTimeSeconds / TimeUnit.HOURS.toSeconds(1))
                                )).toInt()

                    // The banner is shown once elapsed hours reach the expected life, for example
                    // 30 of 30, and removed otherwise.
                    if (runTimeHours >= expectedLifeHours) {
                        controller.updateBanner(
                            isAdd = true,
                            type = DiffuserControlStatusBannersType.FRAGRANCE_LOW
                        )
                    } else {
                        controller.updateBanner(
                            isAdd = false,
                            type = DiffuserControlStatusBannersType.FRAGRANCE_LOW
                        )
                    }

                    if (response.fragranceVialCode == "UKNC") {
                        controller.updateBanner(
                            isAdd = true,
                            type = DiffuserControlStatusBannersType.UNKNOWN_FRAGRANCE
                        )
                    } else {
                        controller.updateBanner(
                            isAdd = false,
                            type = DiffuserControlStatusBannersType.UNKNOWN_FRAGRANCE
                        )
                    }

                    val vialUrl = response.vialUrl
                    val fragranceName = response.id
                    val backgroundImage = response.backgroundImgUrl
                    // The square image falls back to the background image, and stays null if both
                    // are absent.
                    val bgImgUrl = response.squareImageUrl ?: response.backgroundImgUrl
                    val brandInfo = response.brand ?: ""
                    val fragranceDescription = response.description ?: ""

                    // Copies the details current at this point: fragranceCode receives the entity
                    // id, fragranceName receives its name, and the cartridge runtime is left
                    // untouched.
                    val updatedDetails = controller.diffuserDetailsFlow.value.copy(
                        expectedFragranceLifeHours = expectedLifeHours,
                        fragranceName = response.name,
                        fragranceCode = fragranceName,
                        fragranceVialUrl = vialUrl,
                        fragranceBackgroundImage = backgroundImage,
                        bgImgUrl = bgImgUrl,
                        brandInfo = brandInfo,
                        fragranceDescription = fragranceDescription
                    )
                    controller.setDiffuserDetails(updatedDetails)
                }
            }
        }
    }
}
