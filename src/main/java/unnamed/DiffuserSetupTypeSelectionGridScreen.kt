/*
 * Shows the diffuser-type picker: a header with a close button, a heading and a description, above
 * a two-column grid with one card for each type that the remote feature-flag list marks enabled.
 * Tapping a card runs the close callback first and then the selection callback with that card's
 * type. The public screen maps that type to analytics events and to a DiffuserSetupType, which it
 * passes to its caller. Each card keeps its own name font-size state, which ItemTextLayoutListener
 * may overwrite after layout, so the name can recompose at a different size. The constraint-set
 * classes supply the header and card layout rules, and each is remembered so recompositions reuse
 * one instance.
 */
package unnamed

import android.content.Context
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AnalyticsEventV1
import com.daldevio.base.analytics.DeviceSetupStarted
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.OnboardingDiffusers
import com.daldevio.base.analytics.SetupStartedButtonTapped
import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.entities.DiffuserTypeDetails
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.bleapi.base.utility.isBluetoothEnabled

/**
 * Builds the picker body: the header, then a grid of exactly two columns, spaced by the theme's
 * grid spacing on both axes, with one card per enabled type.
 */
@Composable
private fun DiffuserSetUpTypeSelectionContent(
    onDiffuserSelected: (DiffuserType) -> Unit,
    onHeaderClick: () -> Unit
) {
    // Unkeyed remember, so the flag list is read only on first composition; a change to the remote
    // flags while this content stays composed does not show. Types whose isEnabled is false get no
    // card, and an empty result leaves just the header.
    val diffuserList = remember {
        FeatureFlags.Remote.getDiffuserTypesList.diffuserTypeList.filter { it.isEnabled }
    }
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .padding(horizontal = PuraTheme.dimens.contentPadding)
            .padding(bottom = PuraTheme.dimens.contentPadding)
            .fillMaxWidth()
    ) {
        DiffuserSetUpTypeSheetHeader(onHeaderClick)
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_large)),
            verticalArrangement = Arrangement.spacedBy(PuraTheme.dimens.gridSpacing),
            horizontalArrangement = Arrangement.spacedBy(PuraTheme.dimens.gridSpacing),
            content = {
                itemsIndexed(diffuserList) { _, details ->
                    DiffuserSetUpTypeItem(
                        details = details,
                        onClick = remember(onHeaderClick, onDiffuserSelected, details) {
                            // Each card's handler calls onHeaderClick, the close callback, before
                            // onDiffuserSelected, so the sheet's close action runs ahead of the
                            // selection on every card tap. Keyed on both callbacks and the
                            // details, so a recomposition with unchanged inputs reuses the same
                            // handler.
                            ItemClickAction(onHeaderClick, onDiffuserSelected, details)
                        }
                    )
                }
            })
    }
}

/**
 * Stacks the header top to bottom: the close button a small margin below the top, the heading
 * directly under it, then the description, held between the heading and a reference that is never
 * placed.
 */
@Composable
private fun DiffuserSetUpTypeSheetHeader(onClose: () -> Unit) {
    val closeButtonTopMargin = dimensionResource(R.dimen.padding_xsmall)
    ConstraintLayout(
        modifier = Modifier
            .background(PuraTheme.colors.background)
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // The last reference is never placed; it only bounds the description from below.
        val (closeButtonRef, headingRef, descriptionRef, bottomRef) = createRefs()
        // Remembered per margin value, so the constraint set is recreated only when the dimension
        // resolves to a different size.
        CloseButton(
            modifier = Modifier.constrainAs(
                closeButtonRef,
                remember(closeButtonTopMargin) { CloseButtonConstraintSet(closeButtonTopMargin) }
            ),
            onClick = onClose
        )
        Text(
            text = stringResource(id = R.string.diffuser_setup_type_selection_heading),
            modifier = Modifier.constrainAs(
                headingRef,
                remember(closeButtonRef) { HeadingConstraintSet(closeButtonRef) }
            ),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.title
        )
        // Padding comes after constrainAs, so the gap under the heading is padding inside the
        // constrained box, not a constraint margin.
        Text(
            text = stringResource(id = R.string.diffuser_setup_type_selection_description),
            modifier = Modifier
                .constrainAs(
                    descriptionRef,
                    remember(headingRef, bottomRef) { DescriptionConstraintSet(headingRef, bottomRef) }
                )
                .padding(top = dimensionResource(R.dimen.default_vertical_padding_body)),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.body
        )
    }
}

/**
 * Draws one card: an optional badge at top-start, a fixed-height picture chosen by type, and the
 * type name below it. The name's font size lives in local state, seeded from the label style.
 * After each text layout, ItemTextLayoutListener may overwrite that state, and the name then
 * recomposes at the new size.
 */
@Composable
private fun DiffuserSetUpTypeItem(details: DiffuserTypeDetails, onClick: () -> Unit) {
    val elevation = dimensionResource(R.dimen.padding_none)
    val scaledFontSize = fontSizeResource(R.dimen.diffuser_setup_type_item_name_scaled_font_size)
    val itemNameStyle = PuraTheme.typography.label
    val badgeTextStyle = PuraTheme.typography.caption.copy(color = colorResource(R.color.white))
    // Unkeyed, so the size the layout listener picks survives recompositions; a later change to
    // the theme's label size is not picked up while this card stays composed.
    val fontSizeState = remember { mutableStateOf(itemNameStyle.fontSize) }
    Card(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_small)),
        colors = CardDefaults.cardColors(containerColor = colorResource(R.color.cream)),
        elevation = CardDefaults.cardElevation(defaultElevation = elevation)
    ) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            val (badgeRef, imageRef, nameRef) = createRefs()
            // The when is an expression with no else branch, so every DiffuserType value needs a
            // drawable here or the code stops compiling. WALL maps to the v3 wall drawable.
            val imageRes = when (details.diffuserType) {
                DiffuserType.CAR -> R.drawable.ic_car_diffuser_small
                DiffuserType.WALL_V4 -> R.drawable.ic_wall_v4_diffuser_small
                DiffuserType.PLUS -> R.drawable.ic_plus_diffuser_small
                DiffuserType.MINI -> R.drawable.ic_mini_diffuser_small

                DiffuserType.WALL -> R.drawable.ic_wall_v3_diffuser_small
                DiffuserType.CAR_PRO -> R.drawable.ic_car_pro_diffuser_small

            }
            // The badge is drawn only when badgeData is non-null. Nothing else is constrained to
            // it, so the image and the name keep the same positions with or without a badge.
            details.badgeData?.let {
                DiffuserSetUpTypeItemBadge(
                    modifier = Modifier.constrainAs(badgeRef, BadgeConstraintSet),
                    text = it.text,
                    color = it.color,
                    textStyle = badgeTextStyle,
                    fontSize = fixedFontSize(badgeTextStyle.fontSize)
                )
            }
            // The image's constraint set captures the margin, the name reference and the height,
            // so it is remembered with all three as keys.
            val imageTopMargin = PuraTheme.dimens.itemPadding
            val imageHeight = dimensionResource(R.dimen.diffuser_setup_type_item_grid_img_height)
            Image(
                painter = painterResource(id = imageRes),
                contentDescription = details.diffuserTypeName,
                modifier = Modifier.constrainAs(
                    imageRef,
                    remember(imageTopMargin, nameRef, imageHeight) {
                        ItemImageConstraintSet(imageTopMargin, nameRef, imageHeight)
                    }
                ),
                contentScale = ContentScale.Fit
            )
            // The style is copied with the size from fontSizeState. Each change to that state
            // recomposes this text and lays it out again, which calls the listener again. The top
            // and bottom padding come after constrainAs, so they sit inside the constrained box.
            Text(
                text = details.diffuserTypeName,
                style = itemNameStyle.copy(fontSize = fontSizeState.value),
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .constrainAs(nameRef, remember(imageRef) { ItemNameConstraintSet(imageRef) })
                    .padding(bottom = PuraTheme.dimens.itemPadding)
                    .padding(top = PuraTheme.dimens.contentPadding)
                    .wrapContentSize(),
                onTextLayout = remember(scaledFontSize, itemNameStyle) {
                    // Keyed on the smaller size and the style. fontSizeState is the same
                    // remembered object across recompositions, so it is not a key. The listener
                    // reads the style actually used for this layout, so its choice depends on the
                    // size just applied.
                    ItemTextLayoutListener(
                        minSize = scaledFontSize,
                        fallbackStyle = itemNameStyle,
                        fontSizeState = fontSizeState
                    )
                }
            )
        }
    }
}

/**
 * The outer start and top padding is applied before the background, so it insets the coloured
 * rounded pill from the card's corner instead of enlarging it. The inner padding spaces the text
 * from the pill's edges. The text keeps the passed style but uses the separately passed font size.
 */
@Composable
private fun DiffuserSetUpTypeItemBadge(
    modifier: Modifier,
    text: String,
    color: Color,
    textStyle: TextStyle,
    fontSize: TextUnit
) {
    Box(
        modifier = modifier
            .padding(start = PuraTheme.dimens.badgePadding)
            .padding(top = PuraTheme.dimens.badgePadding)
            .background(color, RoundedCornerShape(PuraTheme.dimens.badgeCornerRadius))
    ) {
        Text(
            text = text,
            modifier = Modifier
                .padding(horizontal = PuraTheme.dimens.badgePadding)
                .padding(vertical = PuraTheme.dimens.badgeVerticalPadding),
            style = textStyle.copy(fontSize = fontSize)
        )
    }
}

/**
 * Logs the screen view, then shows the picker inside PuraTheme. Every branch logs
 * SetupStartedButtonTapped first and calls onDiffuserSetupSelected last. WALL, WALL_V4, PLUS and
 * MINI also log DeviceSetupStarted with their setup version in between, while CAR and CAR_PRO do
 * not. onCloseButtonClicked fires from the header's close button and also ahead of any of this on
 * every card tap.
 */
@Composable
fun DiffuserSetupTypeSelectionGridScreen(
    onDiffuserSetupSelected: (DiffuserSetupType) -> Unit,
    onCloseButtonClicked: () -> Unit,
    onLogEvent: (AnalyticsEventV1) -> Unit,
) {
    // This one screen value tags both the screen-view log and every tap event, so they all report
    // the same screen and the onboarding flow.
    val screen = OnboardingDiffusers.SelectDiffuserTypeScreen(AnalyticsAppFlow.ONBOARDING)
    AnalyticsScreenLog(screen = screen, lifecycleOwner = LocalLifecycleOwner.current)
    // Captured during composition but used only inside the tap handler, so the Bluetooth and
    // permission flags describe the moment of the tap.
    val context = LocalContext.current
    PuraTheme {
        DiffuserSetUpTypeSelectionContent(onDiffuserSelected = { type ->
            when (type) {
                // CAR is reported as PURA_CAR, and the setup type is PURA_CAR.
                DiffuserType.CAR -> {
                    onLogEvent(SetupStartedButtonTapped(
                        screen,
                        DiffuserAnalyticsType.PURA_CAR,
                        context.isBluetoothEnabled(),
                        context.isSetupPermitted()))
                    onDiffuserSetupSelected(DiffuserSetupType.PURA_CAR)
                }

                // WALL is reported as PURA_3, uses the legacy setup version, and selects PURA_3
                // setup.
                DiffuserType.WALL -> {
                    onLogEvent(SetupStartedButtonTapped(
                        screen,
                        DiffuserAnalyticsType.PURA_3,
                        context.isBluetoothEnabled(),
                        context.isSetupPermitted()))
                    // setupVersionName is taken from the same enum's serializedName, so the
                    // version and its name in the event always match.
                    onLogEvent(DeviceSetupStarted(
                        setupVersion = DiffuserSetupVersion.LEGACY,
                        appFlow = AnalyticsAppFlow.ONBOARDING,
                        setupVersionName = DiffuserSetupVersion.LEGACY.serializedName))
                    onDiffuserSetupSelected(DiffuserSetupType.PURA_3)
                }

                // WALL_V4 is reported as PURA_4 with the V4 onboarding setup version.
                DiffuserType.WALL_V4 -> {
                    onLogEvent(SetupStartedButtonTapped(
                        screen,
                        DiffuserAnalyticsType.PURA_4,
                        context.isBluetoothEnabled(),
                        context.isSetupPermitted()))
                    onLogEvent(DeviceSetupStarted(
                        setupVersion = DiffuserSetupVersion.V4_ONBOARDING_V1,
                        appFlow = AnalyticsAppFlow.ONBOARDING,
                        setupVersionName = DiffuserSetupVersion.V4_ONBOARDING_V1.serializedName))
                    onDiffuserSetupSelected(DiffuserSetupType.PURA_4)
                }

                // PLUS is reported as PURA_PLUS with the Plus onboarding setup version.
                DiffuserType.PLUS -> {
                    onLogEvent(SetupStartedButtonTapped(
                        screen,
                        DiffuserAnalyticsType.PURA_PLUS,
                        context.isBluetoothEnabled(),
                        context.isSetupPermitted()))
                    onLogEvent(DeviceSetupStarted(
                        setupVersion = DiffuserSetupVersion.PLUS_ONBOARDING_V1,
                        appFlow = AnalyticsAppFlow.ONBOARDING,
                        setupVersionName = DiffuserSetupVersion.PLUS_ONBOARDING_V1.serializedName))
                    onDiffuserSetupSelected(DiffuserSetupType.PURA_PLUS)
                }

                // CAR_PRO, like CAR, logs only the tap event before selecting PURA_CAR_PRO.
                DiffuserType.CAR_PRO -> {
                    onLogEvent(SetupStartedButtonTapped(
                        screen,
                        DiffuserAnalyticsType.PURA_CAR_PRO,
                        context.isBluetoothEnabled(),
                        context.isSetupPermitted()))
                    onDiffuserSetupSelected(DiffuserSetupType.PURA_CAR_PRO)
                }

                // MINI is reported as PURA_MINI with the Mini onboarding setup version.
                DiffuserType.MINI -> {
                    onLogEvent(SetupStartedButtonTapped(
                        screen,
                        DiffuserAnalyticsType.PURA_MINI,
                        context.isBluetoothEnabled(),
                        context.isSetupPermitted()))
                    onLogEvent(DeviceSetupStarted(
                        setupVersion = DiffuserSetupVersion.MINI_ONBOARDING_V1,
                        appFlow = AnalyticsAppFlow.ONBOARDING,
                        setupVersionName = DiffuserSetupVersion.MINI_ONBOARDING_V1.serializedName))
                    onDiffuserSetupSelected(DiffuserSetupType.PURA_MINI)
                }
            }
        }, onHeaderClick = onCloseButtonClicked)
    }
}

/**
 * On Android 12 (API 31) and later, setup counts as permitted when the Bluetooth permission is
 * granted; on earlier releases the location permission is checked instead. The result here is only
 * sent with the analytics event and does not gate selection.
 */
private fun Context.isSetupPermitted(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) KnownPermissions.isBluetoothPermitted(
        this
    ) else KnownPermissions.isLocationPermitted(this)
}
