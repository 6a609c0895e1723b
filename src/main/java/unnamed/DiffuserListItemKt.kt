/*
 * Draws one diffuser entry of a list: a card showing the model's picture, its name, its bays and
 * action buttons, with an optional status banner that peeks out from under the card's bottom edge.
 * DiffuserListItem reads the diffuser from the UI state, works out its status and passes both
 * children to DiffuserListItemLayout, which finds them by layout id and stacks them. Home and car
 * diffusers share the layout, but every click is routed by type: home diffusers go through
 * onOpenDiffuserControlClick and the bay callbacks, and anything else is cast to CarDiffuser and
 * goes through onOpenCarDiffuserControlClick. The small image composables only pick dimension and
 * drawable resources for DiffuserListItemImage.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

import com.daldevio.base.entities.DiffuserBayType

import kotlin.math.max

/**
 * Custom layout that overlaps the status banner with the bottom of the card. values must be the
 * same padding given to both children, because the overlap is computed from its top part.
 */
@Composable
private fun DiffuserListItemLayout(
    values: PaddingValues,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val statusBannerNegativePadding = dimensionResource(R.dimen.diffuser_status_banner_negative_padding)
    // The policy is rebuilt only when the padding or the resolved banner dimension changes;
    // measuring itself reads nothing else from composition.
    val measurePolicy = remember(values, statusBannerNegativePadding) {
        object : MeasurePolicy {
            /**
             * Both children get the parent's constraints unchanged, so each may use the full
             * width.
             */
            override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints)
                : MeasureResult {
                // The card child is required: if no child has DIFFUSER_CARD_ID, the non-null
                // assertion throws during measure.
                val diffuserCardPlaceable = measurables
                    .firstOrNull { it.layoutId == DiffuserListItemLayoutId.DIFFUSER_CARD_ID }!!
                    .measure(constraints)

                // The banner is optional and is null when DiffuserListItem shows no status.
                val statusPlaceable = measurables
                    .firstOrNull { it.layoutId == DiffuserListItemLayoutId.STATUS_ID }
                    ?.measure(constraints)

                // The status banner is pulled up under the card by the top padding plus the banner's negative padding
                val negativeValues = values.calculateTopPadding().roundToPx() + statusBannerNegativePadding.roundToPx()

                // Only the part of the banner that sticks out below the card counts. Example:
                // banner 40px tall, top padding 8px and banner negative padding 16px give
                // negativeValues 24, so statusHeight is 16.
                val statusHeight = statusPlaceable?.height?.minus(negativeValues) ?: 0
                val cardHeight = diffuserCardPlaceable.height
                // If the banner is shorter than the overlap, statusHeight goes negative and max
                // keeps the layout at the card's height. In the example, a 100px card gives a
                // 116px layout.
                val layoutHeight = max(cardHeight, cardHeight + statusHeight)
                // The layout always takes the maximum width offered, whatever width the children
                // measured.
                return layout(constraints.maxWidth, layoutHeight) {
                    // The banner is placed first and the card second, so with equal z-index the
                    // card is drawn on top and hides the overlapping strip. In the example the
                    // banner starts at y = 100 - 24 = 76.
                    statusPlaceable?.placeRelative(0, cardHeight - negativeValues)
                    diffuserCardPlaceable.placeRelative(0, 0)
                }
            }
        }
    }
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

/**
 * Car Pro picture, sharing the car vertical padding but using its own size and horizontal shift.
 */
@Composable
private fun CarProImage() {
    val verticalPadding = dimensionResource(R.dimen.diffuser_list_item_img_car_vertical_padding)
    DiffuserListItemImage(
        iconId = R.drawable.ic_car_pro_diffuser_small,
        values = PaddingValues(vertical = verticalPadding),
        width = dimensionResource(R.dimen.diffuser_list_item_img_car_pro_width),
        height = dimensionResource(R.dimen.diffuser_list_item_img_car_pro_height),
        translationX = dimensionResource(R.dimen.diffuser_list_item_img_car_pro_translationX),
        contentDescription = stringResource(R.string.cd_item_car_pro_diffuser_image),
    )
}

/**
 * Plain car picture, with the same vertical padding as the Car Pro one but its own size and shift.
 */
@Composable
private fun CarImage() {
    val verticalPadding = dimensionResource(R.dimen.diffuser_list_item_img_car_vertical_padding)
    DiffuserListItemImage(
        iconId = R.drawable.ic_car_diffuser_small,
        values = PaddingValues(vertical = verticalPadding),
        width = dimensionResource(R.dimen.diffuser_list_item_img_car_width),
        height = dimensionResource(R.dimen.diffuser_list_item_img_car_height),
        translationX = dimensionResource(R.dimen.diffuser_list_item_img_car_translationX),
        contentDescription = stringResource(R.string.cd_global_car_diffuser_image),
    )
}

/**
 * Wall V4 picture, drawn through the shared square wall settings.
 */
@Composable
private fun WallV4Image() {
    WallImage(
        iconId = R.drawable.ic_wall_v4_diffuser_small,
        contentDescription = stringResource(R.string.cd_item_wall_v4_diffuser_image),
    )
}

/**
 * Wall V3 picture, using the no-logo drawable with the shared square wall settings.
 */
@Composable
private fun WallV3Image() {
    WallImage(
        iconId = R.drawable.ic_wall_v3_diffuser_small_no_logo,
        contentDescription = stringResource(R.string.cd_item_wall_v3_diffuser_image),
    )
}

/**
 * Wall models share one square size, one default vertical padding and one shift, so only the
 * drawable and description differ.
 */
@Composable
private fun WallImage(@DrawableRes iconId: Int, contentDescription: String? = null) {
    val verticalPadding = dimensionResource(R.dimen.diffuser_list_item_img_default_vertical_padding)
    val size = dimensionResource(R.dimen.diffuser_list_item_img_wall_size)
    DiffuserListItemImage(
        iconId = iconId,
        values = PaddingValues(vertical = verticalPadding),
        width = size,
        height = size,
        translationX = dimensionResource(R.dimen.diffuser_list_item_img_wall_translationX),
        contentDescription = contentDescription,
    )
}

/**
 * Plus picture, padded only at the top, so its bottom edge sits against the frame.
 */
@Composable
private fun PlusImage() {
    val topPadding = dimensionResource(R.dimen.diffuser_list_item_img_plus_top_padding)
    DiffuserListItemImage(
        iconId = R.drawable.ic_plus_diffuser_top_small,
        values = PaddingValues(top = topPadding),
        width = dimensionResource(R.dimen.diffuser_list_item_img_plus_width),
        height = dimensionResource(R.dimen.diffuser_list_item_img_plus_height),
        translationX = dimensionResource(R.dimen.diffuser_list_item_img_plus_translationX),
        contentDescription = stringResource(R.string.cd_item_plus_diffuser_image),
    )
}

/**
 * Mini picture with its own vertical padding, size and shift.
 */
@Composable
private fun MiniImage() {
    val verticalPadding = dimensionResource(R.dimen.diffuser_list_item_img_mini_vertical_padding)
    DiffuserListItemImage(
        iconId = R.drawable.ic_mini_diffuser_small,
        values = PaddingValues(vertical = verticalPadding),
        width = dimensionResource(R.dimen.diffuser_list_item_img_mini_width),
        height = dimensionResource(R.dimen.diffuser_list_item_img_mini_height),
        translationX = dimensionResource(R.dimen.diffuser_list_item_img_mini_translationX),
        contentDescription = stringResource(R.string.cd_item_mini_diffuser_image),
    )
}

/**
 * Public entry point for one list row. The callbacks are not invoked during composition, only from
 * click handlers or from the bay components; values is applied as padding to both the card and the
 * banner.
 */
@Composable
fun DiffuserListItem(
    diffuserUiState: DiffuserListItemState,
    onOpenCarDiffuserControlClick: (String, String) -> Unit,
    onOpenDiffuserControlClick: (String, DiffuserModel, DiffuserBayType?) -> Unit,
    onOpenHomeAddFragrance: (String, DiffuserBayType, DiffuserModel) -> Unit,
    onOpenLightControlClick: () -> Unit,
    onOpenQuickBayActionsClick: (QuickBayActionData) -> Unit,
    onDiffuserStatusClick: (DiffuserItemStatus) -> Unit,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(),
) {
    val diffuser = diffuserUiState.diffuser
    // A null status means no banner child is emitted, and the layout then measures the card alone.
    val diffuserItemStatus = DiffuserItemStatus.of(diffuser, diffuserUiState.diffuserUpdateStatus)

    // animateContentSize smooths the height change when the banner appears or disappears.
    DiffuserListItemLayout(
        values = values,
        modifier = modifier
            .background(color = colorResource(R.color.background_new))
            .fillMaxWidth()
            .animateContentSize(),
    ) {
        // IntrinsicSize.Max gives the card the tallest child's intrinsic height, which lets the
        // fillMaxHeight row and column inside it stretch to match.
        Card(
            modifier = Modifier
                .layoutId(DiffuserListItemLayoutId.DIFFUSER_CARD_ID)
                .padding(values)
                .height(IntrinsicSize.Max),
            shape = RoundedCornerShape(AppTheme.dimens.cornerRadius),
            colors = CardDefaults.cardColors(
                containerColor = AppTheme.colors.surface,
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = AppTheme.dimens.cardElevation,
                pressedElevation = AppTheme.dimens.cardPressedElevation,
                focusedElevation = AppTheme.dimens.cardPressedElevation,
                hoveredElevation = AppTheme.dimens.cardPressedElevation,
                disabledElevation = AppTheme.dimens.cardDisabledElevation,
            ),
        ) {
            // Tapping anywhere on the row opens the control screen; home diffusers open on their
            // currently active bay.
            Row(
                modifier = Modifier.clickable {
                    if (diffuser is HomeDiffuser) {
                        onOpenDiffuserControlClick(diffuser.id, diffuser.model, diffuser.activeBayType)
                    } else {
                        // Any diffuser that is not a HomeDiffuser is assumed here to be a
                        // CarDiffuser.
                        val carDiffuser = diffuser as CarDiffuser
                        onOpenCarDiffuserControlClick(carDiffuser.vehicleId, carDiffuser.id)
                    }
                },
            ) {
                // Car diffusers count as online only while connected; a failed cast also counts as
                // offline.
                val isOnline = if (diffuser is HomeDiffuser) {
                    diffuser.isOnline
                } else {
                    (diffuser as? CarDiffuser)?.isConnected ?: false
                }
                // Offline diffusers are drawn faded; car diffusers only fade their image
                val imageAlpha = if (isOnline) 1f else 0.4f
                // Example: an offline car diffuser has imageAlpha 0.4 while its name stays at 1.0;
                // an offline home diffuser fades both.
                val textAlpha = if (diffuser is HomeDiffuser) imageAlpha else 1f

                Column(modifier = Modifier.alpha(imageAlpha)) {
                    // Models without a branch emit nothing, so the image column is empty and takes
                    // no width.
                    when (diffuser.model) {
                        DiffuserModel.PURA_4 -> WallV4Image()
                        DiffuserModel.PURA_3 -> WallV3Image()
                        DiffuserModel.PURA_CAR -> CarImage()
                        DiffuserModel.PURA_CAR_PRO -> CarProImage()
                        DiffuserModel.PURA_MINI -> MiniImage()
                        DiffuserModel.PURA_PLUS -> PlusImage()
                        else -> Unit
                    }
                }
                // The spacer stays even when no image was drawn.
                Spacer(modifier = Modifier.width(AppTheme.dimens.spacingM))
                // weight(1f) lets the name and bays take all width left after the image and the
                // right-hand buttons.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = AppTheme.dimens.spacingS),
                ) {
                    // The name is cut to one line with an ellipsis so long names do not push the
                    // bays down.
                    Text(
                        text = diffuser.info.name.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = AppTheme.dimens.spacingM)
                            .alpha(textAlpha),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTheme.typography.title,
                    )
                    // Fills the card height set by the intrinsic measurement above.
                    Row(modifier = Modifier.fillMaxHeight()) {
                        DiffuserListItemBays(
                            diffuser = diffuser,
                            onBayClick = onBayClick@{ diffuserBayType ->
                                if (diffuser is HomeDiffuser) {
                                    // A bay is looked up by type; a missing entry is handled like
                                    // a filled bay and falls through to the control screen.
                                    val bay = diffuser.bays[diffuserBayType]
                                    if (bay != null && bay.isEmpty) {
                                        // An empty bay on a blocked diffuser opens the status
                                        // action instead of the add-fragrance flow.
                                        if (diffuserItemStatus == DiffuserItemStatus.Blocked) {
                                            onDiffuserStatusClick(diffuserItemStatus)
                                        } else {
                                            onOpenHomeAddFragrance(diffuser.id, diffuserBayType, diffuser.model)
                                        }
                                        // Returning here keeps the empty-bay tap from also opening
                                        // the control screen.
                                        return@onBayClick
                                    }
                                }
                                if (diffuser is HomeDiffuser) {
                                    // Unlike the row click, this opens on the tapped bay rather
                                    // than the active bay.
                                    onOpenDiffuserControlClick(diffuser.id, diffuser.model, diffuserBayType)
                                } else {
                                    val carDiffuser = diffuser as CarDiffuser
                                    // For car diffusers the tapped bay is ignored and the car
                                    // control screen opens.
                                    onOpenCarDiffuserControlClick(carDiffuser.vehicleId, carDiffuser.id)
                                }
                            },
                            onBayCoordinates = { bay, coordinates ->
                                if (diffuser is HomeDiffuser) {
                                    // Quick bay actions exist only for home diffusers; coordinate
                                    // reports from car bays are dropped.
                                    onOpenQuickBayActionsClick(QuickBayActionData(coordinates, bay, diffuser))
                                }
                            },
                        )
                    }
                }
                // SpaceBetween pushes the control button to the top and the light button to the
                // bottom of the card's height.
                Column(
                    modifier = Modifier.fillMaxHeight(),
                    verticalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Home diffusers get a control button; other diffusers get a Bluetooth button
                    // that shows the connection state.
                    if (diffuser is HomeDiffuser) {
                        OpenDiffuserControlButton(
                            onClick = {
                                onOpenDiffuserControlClick(diffuser.id, diffuser.model, diffuser.activeBayType)
                            },
                            modifier = Modifier.padding(
                                start = AppTheme.dimens.spacingL,
                                end = AppTheme.dimens.spacingS,
                                top = AppTheme.dimens.spacingS,
                            ),
                        )
                    } else {
                        // A failed cast shows the disconnected icon.
                        val isConnected = (diffuser as? CarDiffuser)?.isConnected ?: false
                        BluetoothStatusButton(
                            isConnected = isConnected,
                            onClick = {
                                val carDiffuser = diffuser as CarDiffuser
                                onOpenCarDiffuserControlClick(carDiffuser.vehicleId, carDiffuser.id)
                            },
                            modifier = Modifier.padding(
                                top = AppTheme.dimens.spacingM,
                                end = AppTheme.dimens.spacingM,
                            ),
                        )
                    }
                    // Car diffusers and the Plus model get no light button.
                    if (diffuser is HomeDiffuser && diffuser.model != DiffuserModel.PURA_PLUS) {
                        // The button is shown as disabled only when the light is both restricted
                        // and active.
                        val isEnabled = !(diffuser.lightState.isRestricted && diffuser.lightState.isActive)
                        // With no current light, the default light is shown switched off, so the
                        // off icon is drawn.
                        OpenLightControlButton(
                            onClick = onOpenLightControlClick,
                            enabled = isEnabled,
                            light = diffuser.light ?: diffuser.settings.defaultLight.copy(isOn = false),
                            modifier = Modifier.padding(
                                start = AppTheme.dimens.spacingL,
                                end = AppTheme.dimens.spacingS,
                                bottom = AppTheme.dimens.spacingS,
                            ),
                        )
                    }
                }
            }
        }

        diffuserItemStatus?.let { status ->
            DiffuserStatusBanner(
                modifier = Modifier
                    .layoutId(DiffuserListItemLayoutId.STATUS_ID)
                    .padding(values),
                status = status,
                onClick = { onDiffuserStatusClick(status) },
                isStatusActionInProgress = diffuserUiState.isStatusActionInProgress,
            )
        }
    }
}

/**
 * Light shortcut button. enabled only changes the icons' alpha; it is not passed to IconButton, so
 * taps are still forwarded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OpenLightControlButton(
    onClick: () -> Unit,
    enabled: Boolean,
    light: LightSettings,
    modifier: Modifier = Modifier,
) {
    val actionText =
        stringResource(id = R.string.cd_diffuser_item_action_light_control)
    // Turning off minimum touch-target enforcement lets the button keep Dimens.iconButtonSize
    // instead of being grown to the Material minimum.
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        IconButton(
            onClick = onClick,
            modifier = modifier
                .size(Dimens.iconButtonSize)
                .semantics(mergeDescendants = true) {
                    contentDescription = actionText
                },
        ) {
            val alpha = if (enabled) 1f else 0.4f
            // A lit lamp is drawn as two stacked icons: a background tinted with the light's own
            // colour and a grey foreground on top.
            if (light.isOn) {
                Box(
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(id = R.drawable.ic_light_on_bg),
                        contentDescription = actionText,
                        tint = Color(light.color).copy(alpha = alpha),
                    )
                    Icon(
                        imageVector = ImageVector.vectorResource(id = R.drawable.ic_light_on),
                        contentDescription = actionText,
                        tint = colorResource(id = R.color.grey_clint).copy(alpha = alpha),
                    )
                }
            } else {
                // The off state uses a single grey icon.
                Icon(
                    painter = painterResource(R.drawable.ic_light_off),
                    contentDescription = actionText,
                    tint = colorResource(id = R.color.grey_clint).copy(alpha = alpha),
                )
            }
        }
    }
}

/**
 * Control button sized like the light button, with the touch-target minimum also turned off, so
 * the right-hand column lines up.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OpenDiffuserControlButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val actionText =
        stringResource(id = R.string.cd_diffuser_item_action_diffuser_control)
    CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
        IconButton(
            onClick = onClick,
            modifier = modifier.size(Dimens.iconButtonSize)
                .semantics(mergeDescendants = true) {
                    contentDescription = actionText
                },
        ) {}
    }
}

/**
 * Draws a model picture inside a frame of fixed width, so names and bays start at the same x for
 * every model that has a picture.
 */
@Composable
private fun DiffuserListItemImage(
    @DrawableRes iconId: Int,
    values: PaddingValues,
    width: Dp,
    height: Dp,
    translationX: Dp,
    contentDescription: String? = null,
) {
    // The frame width comes from one shared dimension, while values adds padding around the
    // picture.
    Box(
        modifier = Modifier
            .width(dimensionResource(R.dimen.diffuser_list_item_img_frame_width))
            .padding(values),
    ) {
        Image(
            painter = painterResource(iconId),
            contentDescription = contentDescription,
            modifier = Modifier
                .wrapContentSize(Alignment.TopStart, unbounded = true)
                .size(width, height)
                .graphicsLayer {
                    // The shift happens in the graphics layer, so it moves only the drawing; the
                    // layout size and the neighbouring spacer stay where they are.
                    this.translationX = translationX.toPx()
                },
            contentScale = ContentScale.FillBounds,
        )
    }
}

/**
 * Car diffuser button: the icon and tint show whether Bluetooth is connected, and a tap opens the
 * car control screen.
 */
@Composable
private fun BluetoothStatusButton(
    isConnected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Pair is destructured so the drawable and its tint are always chosen together.
    val (iconId, tint) = if (isConnected) {
        R.drawable.ic_bluetooth_connected to colorResource(R.color.system_information)
    } else {
        R.drawable.ic_bluetooth_disconnected to colorResource(R.color.grey_clint)
    }
    val descTest =
        stringResource(id = R.string.cd_diffuser_item_action_diffuser_control)
    // The spoken label comes from the merged semantics on the button, while the icon itself
    // carries an empty description.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .semantics(mergeDescendants = true) { contentDescription = descTest },
    ) {
        Icon(painter = painterResource(id = iconId), contentDescription = "", tint = tint)
    }
}
