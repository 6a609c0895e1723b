package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource

/**
 * A sealed class representing different car data for the diffuser update screen.
 * This sealed class enforces that each possible state of the diffuser update screen contains the [diffuserType]
 *
 * The data class name indicates which state is represented by the data.
 */
sealed class DiffuserUpdateCarData(open val diffuserType: DiffuserModel) {

    /**
     * A data class representing the data needed to display a screen that asks the user
     * to update their diffuser.
     *
     * @property diffuserType The model of the diffuser.
     */
    data class DiffuserNeedsUpdateCarData(override val diffuserType: DiffuserModel) :
        DiffuserUpdateCarData(diffuserType = diffuserType) {

        /**
         * Retrieves an image component based on the model of the diffuser.
         *
         * @return A composable function that displays an image according to the diffuser model.
         */
        @Composable
        fun getImageComponent(): @Composable () -> Unit = {
            if (diffuserType == DiffuserModel.PURA_CAR) {
                // Setup image ui for pura car v1 model
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // The 0.82 ratio is width over height: at 328 dp wide the image is 400 dp
                    // tall. Crop trims any part of the drawable that does not fit that box.
                    ImageComposable(
                        imagePainterResource = painterResource(id = CarDrawableIds.ic_diffuser_pura_car_v1),
                        imageContentDescription = stringResource(id = ContentDescriptionResources.cd_car_v1_diffuser_image),
                        modifier = Modifier.aspectRatio(0.82f).fillMaxWidth(),
                        contentScale = ContentScale.Crop
                    )
                }
            } else {
                // Setup image ui for pura car pro model
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // The pro image uses 0.86, so at 344 dp wide it is 400 dp tall. Crop fills
                    // that box and cuts off the overflow.
                    ImageComposable(
                        imagePainterResource = painterResource(id = DrawableIds.ic_diffuser_pura_car_pro),
                        imageContentDescription = stringResource(id = ContentDescriptionResources.cd_car_pro_diffuser_image),
                        modifier = Modifier.aspectRatio(0.86f).fillMaxWidth(),
                        contentScale = ContentScale.Crop
                    )

                    // Drawn after the base image, so the Box stacks the light ring on top of it.
                    // Both layers share the 0.86 ratio, full width and Crop so they line up
                    // exactly; changing one without the other shifts the ring off the diffuser.
                    ImageComposable(
                        imagePainterResource = painterResource(id = CarDrawableIds.ic_diffuser_blue_light_ring_pura_car_pro),
                        imageContentDescription = stringResource(id = ContentDescriptionResources.cd_car_pro_diffuser_image),
                        modifier = Modifier.aspectRatio(0.86f).fillMaxWidth(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }

        /**
         * Retrieves the appropriate notification description string resource ID based on the diffuser model.
         *
         * @return The resource ID for the appropriate notification description.
         */
        val notificationDescriptionRes = if (diffuserType == DiffuserModel.PURA_CAR) {
            // Every model other than PURA_CAR, not only the pro, gets the pro text. This holds a
            // resource id, worked out once when the object is built.
            StringIds.car_v1_diffuser_update_notification_description
        } else {
            StringIds.car_pro_diffuser_update_notification_description
        }

        /**
         * Provides secondary and primary button information for the screen.
         *
         * @param onClick Function to be called when the secondary button is clicked.
         * @return Information about the primary and secondary buttons or null if not applicable.
         */
        @Composable
        fun getSecondaryPrimaryButtonInfo(onClick: () -> Unit): SecondaryPrimaryButtonDetails? {
            // Only PURA_CAR gets a button: a secondary "skip for now" that calls onClick, with no
            // primary button set here. Every other model yields null.
            return when (diffuserType) {
                DiffuserModel.PURA_CAR -> {
                    SecondaryPrimaryButtonDetails(
                        secondaryButton =
                            ButtonConfig(
                                buttonText = stringResource(id = StringIds.skip_for_now),
                                onClick = onClick,
                            )
                    )
                }

                else -> null
            }
        }
    }

    /**
     * A data class for displaying a diffuser carousel based on the model of the diffuser.
     *
     * @property diffuserType The model of the diffuser.
     */
    data class DiffuserCarouselCarData(override val diffuserType: DiffuserModel) :
        DiffuserUpdateCarData(diffuserType = diffuserType) {

        /**
         * Retrieves the information for the carousel based on the diffuser update status.
         *
         * @param isDiffuserUpToDate Indicates whether the diffuser is up to date.
         * @return A carousel information object containing titles, descriptions, and drawable resources.
         */
        @Composable
        fun getCarouselInformation(
            isDiffuserUpToDate: Boolean = true
        ): CarouselInformation {
            // Titles, descriptions and backgrounds are paired by position, so each array should
            // line up with the three drawables listed.
            return when (diffuserType) {
                DiffuserModel.PURA_CAR -> {
                    // The v1 carousel ignores isDiffuserUpToDate and shows the same content
                    // whether or not an update is pending.
                    CarouselInformation(
                        stringArrayResource(
                            id = ArrayIds.car_v1_diffuser_onboarding_carousel_titles
                        )
                            .toList(),
                        stringArrayResource(
                            id = ArrayIds.car_v1_diffuser_onboarding_carousel_descriptions
                        )
                            .toList(),
                        listOf(
                            CarDrawableIds.ic_diffuser_onboarding_carousel_bg1_car_v1,
                            CarDrawableIds.ic_diffuser_onboarding_carousel_bg2_car_v1,
                            CarDrawableIds.ic_diffuser_onboarding_carousel_bg3_car_v1
                        )
                    )
                }
                else -> {
                    // For any model other than PURA_CAR, the flag picks both the titles and the
                    // descriptions from matching arrays, while the three backgrounds are the same
                    // in either case. The flag defaults to true, so callers that omit it get the
                    // up-to-date texts.
                    CarouselInformation(
                        titles =
                            if (isDiffuserUpToDate) {
                                stringArrayResource(
                                        ArrayIds
                                            .car_pro_diffuser_up_to_date_onboarding_carousel_titles,
                                    )
                                    .toList()
                            } else {
                                stringArrayResource(
                                        ArrayIds
                                            .car_pro_diffuser_needs_update_onboarding_carousel_titles
                                    )
                                    .toList()
                            },
                        descriptions =
                            if (isDiffuserUpToDate) {
                                stringArrayResource(
                                        ArrayIds
                                            .car_pro_diffuser_up_to_date_onboarding_carousel_descriptions,
                                    )
                                    .toList()
                            } else {
                                stringArrayResource(
                                        ArrayIds
                                            .car_pro_diffuser_needs_update_onboarding_carousel_descriptions
                                    )
                                    .toList()
                            },
                        listOf(
                            CarDrawableIds.ic_diffuser_onboarding_carousel_bg1_car_pro,
                            CarDrawableIds.ic_diffuser_onboarding_carousel_bg2_car_pro,
                            CarDrawableIds.ic_diffuser_onboarding_carousel_bg3_car_pro
                        ),
                    )
                }
            }
        }
    }

    /**
     * A data class for displaying a diffuser check-for-updates image based on the model of the diffuser.
     *
     * @property diffuserType The model of the diffuser.
     */
    data class DiffuserCheckForUpdatesCarData(override val diffuserType: DiffuserModel) :
        DiffuserUpdateCarData(diffuserType = diffuserType) {

        /**
         * Retrieves an image component based on the model of the diffuser.
         *
         * @return A composable function that displays an image according to the diffuser model.
         */
        @Composable
        fun getImageComponent(): @Composable () -> Unit = {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // Here the Box wraps both branches, giving the v1 image the same full-width,
                // centred frame as the pro layers.
                if (diffuserType == DiffuserModel.PURA_CAR) {
                    // Setup image ui for pura car v1 model
                    ImageComposable(
                        imagePainterResource = painterResource(id = CarDrawableIds.ic_diffuser_pura_car_v1),
                        imageContentDescription = stringResource(id = ContentDescriptionResources.cd_car_v1_diffuser_image),
                        modifier = Modifier.aspectRatio(0.82f).fillMaxWidth(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // Setup image ui for pura car pro model
                    ImageComposable(
                        imagePainterResource = painterResource(id = DrawableIds.ic_diffuser_pura_car_pro),
                        imageContentDescription = stringResource(id = ContentDescriptionResources.cd_car_pro_diffuser_image),
                        modifier = Modifier.aspectRatio(0.86f).fillMaxWidth(),
                        contentScale = ContentScale.Crop
                    )

                    // The ring overlays the base image because it comes later in the Box. Keep its
                    // ratio and scaling identical to the layer above so the two stay aligned.
                    ImageComposable(
                        imagePainterResource = painterResource(id = CarDrawableIds.ic_diffuser_blue_light_ring_pura_car_pro),
                        imageContentDescription = stringResource(id = ContentDescriptionResources.cd_car_pro_diffuser_image),
                        modifier = Modifier.aspectRatio(0.86f).fillMaxWidth(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }

    /**
     * A data class representing up-to-date diffuser information.
     *
     * @property diffuserType The model of the diffuser.
     */
    data class DiffuserUpToDateCarData(override val diffuserType: DiffuserModel) :
        DiffuserUpdateCarData(diffuserType = diffuserType) {

        /**
         * Retrieves an image component based on the model of the diffuser.
         *
         * @return A composable function that displays an image according to the diffuser model.
         */
        @Composable
        fun getImageComponent(): @Composable () -> Unit = {
            if (diffuserType == DiffuserModel.PURA_CAR) {
                // Setup image ui for pura car v1 model
                ImageComposable(
                    imagePainterResource = painterResource(CarDrawableIds.ic_diffuser_pura_car_v1),
                    imageContentDescription =
                        stringResource(ContentDescriptionResources.cd_car_v1_diffuser_image),
                    modifier = Modifier.aspectRatio(0.82f).fillMaxWidth(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Setup image ui for pura car pro model
                Box(modifier = Modifier, contentAlignment = Alignment.TopCenter) {
                    // This Box adds no width modifier and aligns its children to the top centre.
                    // The layers still set their own full width.
                    ImageComposable(
                        imagePainterResource = painterResource(DrawableIds.ic_diffuser_pura_car_pro),
                        imageContentDescription =
                            stringResource(ContentDescriptionResources.cd_car_pro_diffuser_image),
                        modifier = Modifier.aspectRatio(0.86f).fillMaxWidth(),
                        contentScale = ContentScale.Crop,
                    )

                    // Comes second so it draws over the pro image. Its ratio and Crop must match
                    // that image or the ring no longer sits on the diffuser.
                    ImageComposable(
                        imagePainterResource =
                            painterResource(
                                CarDrawableIds.ic_diffuser_blue_light_ring_pura_car_pro
                            ),
                        imageContentDescription =
                            stringResource(ContentDescriptionResources.cd_car_pro_diffuser_image),
                        modifier = Modifier.aspectRatio(0.86f).fillMaxWidth(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
    }
}
