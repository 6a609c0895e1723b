/*
 * Holds the per-model screen data for the car diffuser flows: pairing mode, link confirmation, and
 * no diffusers found. Each subclass keeps only a DiffuserModel and derives from it the resource
 * ids, image layout fractions and composable image lambdas. Most choices test for PURA_CAR and
 * send every other model down the pro branch. getDiffuserTips instead tests for PURA_CAR_PRO and
 * sends every other model to the v1 list. Only the pairing-mode image reads the pulsing alpha from
 * rememberShadowAlpha, so only that screen's light ring animates.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.theme.PuraTheme

/**
 * Each subclass overrides diffuserType with its own constructor value, so the base and subclass
 * properties always hold the same model. Because the subclasses are data classes, equals, hashCode
 * and copy use only diffuserType; the derived vals in the class bodies are recomputed from it and
 * never compared.
 */
sealed class DiffuserSelectCarData(
    open val diffuserType: DiffuserModel
) {
    /** Placement of the car picture: top padding and size as fractions of the screen, and the backdrop's opacity. */
    data class ImageParams(val topPadding: Float, val backgroundOpacity: Float, val maxWidth: Float, val maxHeight: Float)

    /**
     * All resource ids below are computed once, at construction, from diffuserType. PURA_CAR picks
     * the v1 set; any other model gets the pro set.
     */
    data class DiffuserPairingModeCarData(
        override val diffuserType: DiffuserModel
    ) : DiffuserSelectCarData(
        diffuserType = diffuserType
    ) {
        val titleRes =
            if (diffuserType == DiffuserModel.PURA_CAR)
                R.string.car_v1_diffuser_pairing_mode_title
            else
                R.string.car_pro_diffuser_pairing_mode_title

        val descriptionRes =
            if (diffuserType == DiffuserModel.PURA_CAR)
                R.string.car_v1_diffuser_pairing_mode_description
            else
                R.string.car_pro_diffuser_pairing_mode_description

        /**
         * v1 reuses the app-wide help label, while the pro model has its own secondary button
         * label.
         */
        val buttonLabelRes =
            if (diffuserType == DiffuserModel.PURA_CAR)
                R.string.global_i_need_help
            else
                R.string.car_pro_diffuser_pairing_mode_secondary_btn_label

        val setupTipsDescriptionRes =
            if (diffuserType == DiffuserModel.PURA_CAR)
                R.string.car_v1_diffuser_setup_tips_description
            else
                R.string.car_pro_diffuser_pairing_mode_setup_tips_description

        /**
         * This is an R.array id, not a string id, so callers must resolve it with an array lookup
         * such as stringArrayResource rather than stringResource.
         */
        val setupTipsRes =
            if (diffuserType == DiffuserModel.PURA_CAR)
                R.array.car_v1_diffuser_setup_tips
            else
                R.array.car_pro_diffuser_setup_tips

        /**
         * The two variants differ only in topPadding. If callers scale it by screen height as the
         * ImageParams comment says, the pro image starts 0.14 × 800 = 112 px down on an 800 px
         * tall screen, and the v1 image starts at the top edge.
         */
        val imageParams: ImageParams =
            if (diffuserType == DiffuserModel.PURA_CAR) {
                ImageParams(
                    topPadding = 0f,
                    backgroundOpacity = 0.55f,
                    maxWidth = 0.15f,
                    maxHeight = 0.15f,
                )
            } else {
                ImageParams(
                    topPadding = 0.14f,
                    backgroundOpacity = 0.55f,
                    maxWidth = 0.15f,
                    maxHeight = 0.15f,
                )
            }

        /**
         * Returns a lambda rather than drawing directly. rememberShadowAlpha therefore runs in the
         * composition where the lambda is invoked, and the animation state belongs to that call
         * site. visible only drives the v1 cable slide-in; the pro branch ignores it.
         */
        @Composable
        fun getImageComponent(visible: Boolean): @Composable () -> Unit = {
            val fadeStrength = rememberShadowAlpha()

            if (diffuserType == DiffuserModel.PURA_CAR) {
                // The negative spacing pulls the diffuser block up by paddingSmall, so the cable
                // image overlaps the top of the diffuser image instead of sitting above it with a
                // gap.
                Column(
                    modifier = Modifier.Companion.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(-(PuraTheme.globalDimens.paddingSmall)),
                    horizontalAlignment = Alignment.Companion.CenterHorizontally
                ) {
                    // initialOffsetY returns minus the cable's own full height, so the cable
                    // starts one height above its slot and slides down into place over 1600 ms.
                    // Only enter is set, so hiding it uses AnimatedVisibility's default exit
                    // transition.
                    AnimatedVisibility(
                        visible = visible,
                        enter = slideInVertically(
                            animationSpec = tween(
                                durationMillis = 1600
                            ),
                            initialOffsetY = {
                                -(it)
                            }
                        )
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_diffuser_usb_cable),
                            contentDescription = stringResource(R.string.cd_car_v1_diffuser_image),
                            modifier = Modifier.Companion
                                .wrapContentSize()
                                .fillMaxWidth(),
                            contentScale = ContentScale.Companion.Fit,
                        )
                    }

                    // Children of a Box draw in order, so the light-ring image declared second is
                    // painted over the diffuser body.
                    Box(
                        modifier = Modifier.Companion
                            .fillMaxSize(),
                        contentAlignment = Alignment.Companion.Center
                    ) {
                        // scale(1.05f) enlarges only the drawing by 5%, not the laid-out size.
                        // aspectRatio(0.94f) makes the width 0.94 of the height. The ring layer
                        // uses identical modifiers so both layers stay aligned.
                        Image(
                            painter = painterResource(R.drawable.ic_diffuser_top_pura_car_v1),
                            contentDescription = stringResource(R.string.cd_car_v1_diffuser_image),
                            modifier = Modifier.Companion
                                .scale(1.05f)
                                .aspectRatio(ratio = 0.94f)
                                .fillMaxSize(),
                            contentScale = ContentScale.Companion.FillBounds,
                        )

                        // fadeStrength swings from 0.2 to 1 over 1000 ms, then back in reverse, so
                        // one full pulse of the ring takes 2 seconds.
                        Image(
                            painter = painterResource(R.drawable.ic_diffuser_top_white_light_ring_pura_car_v1),
                            contentDescription = stringResource(R.string.cd_car_v1_diffuser_image),
                            modifier = Modifier.Companion
                                .scale(1.05f)
                                .aspectRatio(ratio = 0.94f)
                                .fillMaxSize(),
                            contentScale = ContentScale.Companion.FillBounds,
                            alpha = fadeStrength,
                        )
                    }
                }
            } else {
                // The pro picture is a body plus a ring layer with aspect ratio 0.86, centred and
                // stacked like the v1 pair. There is no cable and no entry animation.
                Box(
                    modifier = Modifier.Companion.fillMaxSize(),
                    contentAlignment = Alignment.Companion.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_diffuser_pura_car_pro),
                        contentDescription = stringResource(R.string.cd_car_pro_diffuser_image),
                        modifier = Modifier.Companion.aspectRatio(ratio = 0.86f).fillMaxSize(),
                        contentScale = ContentScale.Companion.FillBounds,
                    )

                    // Same pulsing alpha as the v1 ring, so both models animate in step with one
                    // timer per invocation.
                    Image(
                        painter = painterResource(R.drawable.ic_diffuser_blue_light_ring_pura_car_pro),
                        contentDescription = stringResource(R.string.cd_car_pro_diffuser_image),
                        modifier = Modifier.Companion.aspectRatio(ratio = 0.86f).fillMaxSize(),
                        contentScale = ContentScale.Companion.FillBounds,
                        alpha = fadeStrength,
                    )
                }
            }
        }
    }

    /**
     * Uses the same ImageParams values as the pairing-mode class. The image here is static: there
     * is no visibility flag and no pulse.
     */
    data class DiffuserLinkConfirmationCarData(
        override val diffuserType: DiffuserModel
    ) : DiffuserSelectCarData(
        diffuserType = diffuserType
    ) {
        val imageParams: ImageParams =
            if (diffuserType == DiffuserModel.PURA_CAR) {
                ImageParams(
                    topPadding = 0f,
                    backgroundOpacity = 0.55f,
                    maxWidth = 0.15f,
                    maxHeight = 0.15f,
                )
            } else {
                ImageParams(
                    topPadding = 0.14f,
                    backgroundOpacity = 0.55f,
                    maxWidth = 0.15f,
                    maxHeight = 0.15f,
                )
            }

        /**
         * The cable is always shown, without a slide-in. No alpha is passed to either ring image,
         * so the rings draw fully opaque. Unlike the pairing version, the v1 Column has no
         * fillMaxSize, so it sizes to its content.
         */
        @Composable
        fun getImageComponent(): @Composable () -> Unit = {
            if (diffuserType == DiffuserModel.PURA_CAR) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(-(PuraTheme.globalDimens.paddingSmall)),
                    horizontalAlignment = Alignment.Companion.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_diffuser_usb_cable),
                        contentDescription = stringResource(R.string.cd_car_v1_diffuser_image),
                        modifier = Modifier.Companion
                            .wrapContentSize()
                            .fillMaxWidth(),
                        contentScale = ContentScale.Companion.Fit,
                    )

                    // This Box has no alignment argument, so both layers sit at its top-start
                    // corner. With identical modifiers they still overlap exactly.
                    Box {
                        Image(
                            painter = painterResource(R.drawable.ic_diffuser_top_pura_car_v1),
                            contentDescription = stringResource(R.string.cd_car_v1_diffuser_image),
                            modifier = Modifier.Companion
                                .scale(1.05f)
                                .aspectRatio(ratio = 0.94f)
                                .fillMaxSize(),
                            contentScale = ContentScale.Companion.FillBounds,
                        )

                        Image(
                            painter = painterResource(R.drawable.ic_diffuser_top_white_light_ring_pura_car_v1),
                            contentDescription = stringResource(R.string.cd_car_v1_diffuser_image),
                            modifier = Modifier.Companion
                                .scale(1.05f)
                                .aspectRatio(ratio = 0.94f)
                                .fillMaxSize(),
                            contentScale = ContentScale.Companion.FillBounds,
                        )
                    }
                }
            } else {
                Box(
                    modifier = Modifier.Companion.fillMaxSize(),
                    contentAlignment = Alignment.Companion.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_diffuser_pura_car_pro),
                        contentDescription = stringResource(R.string.cd_car_pro_diffuser_image),
                        modifier = Modifier.Companion.aspectRatio(ratio = 0.86f).fillMaxSize(),
                        contentScale = ContentScale.Companion.FillBounds,
                    )

                    // Without an alpha argument the blue ring is drawn at full opacity instead of
                    // pulsing.
                    Image(
                        painter = painterResource(R.drawable.ic_diffuser_blue_light_ring_pura_car_pro),
                        contentDescription = stringResource(R.string.cd_car_pro_diffuser_image),
                        modifier = Modifier.Companion.aspectRatio(ratio = 0.86f).fillMaxSize(),
                        contentScale = ContentScale.Companion.FillBounds,
                    )
                }
            }
        }
    }

    /**
     * Pairs the model with the tips list and picture for the screen shown when a scan finds no
     * diffusers.
     */
    data class NoDiffusersFoundCarData(
        override val diffuserType: DiffuserModel
    ) : DiffuserSelectCarData(
        diffuserType = diffuserType
    ) {
        /**
         * Reads the string array in composition, so it must be called from a composable.
         */
        @Composable
        fun getDiffuserTips(): List<String> {
            // The test here is the reverse of the other methods: only PURA_CAR_PRO gets the pro
            // tips, and every other model, PURA_CAR included, gets the v1 list.
            return if (diffuserType == DiffuserModel.PURA_CAR_PRO) {
                // toList turns the resource's string array into a List.
                stringArrayResource(R.array.car_pro_no_diffusers_found_setup_tips).toList()
            } else {
                stringArrayResource(R.array.car_no_diffusers_found_setup_tips).toList()
            }
        }

        /**
         * Picks the drawable and content-description ids together as a Pair, so the picture and
         * its description always match the model. aspectRatio(0.74f) sets the layout box;
         * scale(1.25f) then draws the image 25% larger than that box, so it can spill past its
         * bounds.
         */
        @Composable
        fun getImageComponent(): @Composable () -> Unit = {
            val (imageId, descriptionId) = if (diffuserType == DiffuserModel.PURA_CAR) {
                R.drawable.ic_no_diffusers_found_pura_car_v1 to R.string.cd_car_v1_diffuser_image
            } else {
                R.drawable.ic_no_diffusers_found_pura_car_pro to R.string.cd_car_pro_diffuser_image
            }

            Image(
                painter = painterResource(imageId),
                contentDescription = stringResource(descriptionId),
                modifier = Modifier.Companion
                    .aspectRatio(ratio = 0.74f)
                    .scale(1.25f)
                    .fillMaxSize(),
                contentScale = ContentScale.Companion.FillBounds,
            )
        }
    }
}

/** Alpha of the car's light ring: it pulses between dim and full while the pairing step waits. */
@Composable
fun rememberShadowAlpha(): Float = rememberInfiniteTransition(label = "shadowAlpha")
    .animateFloat(0.2f, 1f, infiniteRepeatable(tween(1000), RepeatMode.Reverse), label = "shadowAlpha").value
