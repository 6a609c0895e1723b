/*
 * Shows an onboarding list where the user picks which diffuser type to set up, then logs analytics
 * and hands a deep link for that type to the caller. The public screen logs a screen view, wraps
 * everything in AppTheme and passes a per-type selection handler down to the content composable.
 * The content reads the enabled types from a remote feature flag and renders a header plus one
 * card per type. Tapping a card calls the close callback first and then the handler, which logs a
 * tap event (and, for some types, a setup-started event) before passing the deep link on. Each
 * card keeps its own font-size state that flips between theme sizes and scaled sizes.
 */
package unnamed

import android.content.Context
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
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
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DeviceSetupStarted
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.OnboardingDiffusers
import com.daldevio.base.analytics.SetupStartedButtonTapped
import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.entities.DiffuserTypeDetails
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.bleapi.base.utility.getBLEManager

/**
 * A null adapter is treated the same as a disabled one, so the result is false instead of a crash
 * when no adapter is reported.
 */
private fun isBluetoothEnabled(context: Context): Boolean {
    return context.getBLEManager().adapter?.isEnabled ?: false
}

private fun hasScanPermission(context: Context): Boolean {
    val permittedFunction =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            KnownPermissions::isBluetoothPermitted
        else KnownPermissions::isLocationPermitted
    return permittedFunction(context)
}

/**
 * Draws a pill badge. drawBehind uses half the measured height as the corner radius, so both ends
 * are fully round at any font size. Because padding comes after drawBehind in the chain, the drawn
 * background also covers the padded area. The fontSize argument overrides the size in labelStyle,
 * which lets the caller drive scaling.
 */
@Composable
private fun DiffuserSetUpTypeItemListBadge(
    badgeText: String,
    badgeColor: Color,
    labelStyle: TextStyle,
    fontSize: TextUnit
) {
    Text(
        text = badgeText,
        modifier = Modifier
            .drawBehind { drawRoundRect(color = badgeColor, cornerRadius = CornerRadius(size.height / 2f)) }
            .padding(
                horizontal = dimensionResource(id = R.dimen.padding_small_plus),
                vertical = dimensionResource(id = R.dimen.padding_small)
            ),
        style = labelStyle.copy(fontSize = fontSize),
    )
}

/**
 * Renders one clickable card with an icon, a name that fills the remaining width and an optional
 * badge. The name's layout callback can switch both the name and badge font sizes, and the
 * resulting state change recomposes this item.
 */
@Composable
private fun DiffuserSetUpTypeListItem(
    diffuserTypeDetails: DiffuserTypeDetails,
    onItemClicked: () -> Unit
) {
    val vSpace = dimensionResource(R.dimen.padding_small)
    val hSpace = dimensionResource(R.dimen.padding_large)
    val padding = dimensionResource(R.dimen.padding_xlarge)
    // Alternate sizes are used only after the name's style size drops to the threshold checked in
    // onTextLayout.
    val nameScaledFontSize = scaledSp(R.dimen.diffuser_setup_type_item_name_scaled_font_size)
    val badgeScaledFontSize = scaledSp(R.dimen.diffuser_setup_type_item_badge_scaled_font_size)
    val nameTextStyle = AppTheme.typography.bodyLarge
    val badgeTextStyle = AppTheme.typography.labelSmall.copy(
        color = colorResource(R.color.white)
    )
    // These are remembered without keys, so they survive recomposition of this item and start from
    // the theme sizes. The label and badge sizes are always changed together.
    var labelFontSize by remember { mutableStateOf(nameTextStyle.fontSize) }
    var badgeFontSize by remember { mutableStateOf(badgeTextStyle.fontSize) }

    // padding is applied before clickable, so the outer spacing around the card does not respond
    // to taps. Elevation is zero, so only the container color sets the card apart.
    Card(
        modifier = Modifier
            .padding(
                horizontal = hSpace,
                vertical = vSpace
            )
            .clickable(onClick = onItemClicked),
        shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_small)),
        colors = CardDefaults.cardColors(
            containerColor = colorResource(R.color.select_wifi_item_bg)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(id = R.dimen.diffuser_setup_type_item_height))
                .padding(start = hSpace, end = padding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Because this `when` is used as an expression, it must cover every DiffuserType, so
            // adding a type requires adding an icon here.
            val iconRes = when (diffuserTypeDetails.diffuserType) {
                DiffuserType.CAR -> R.drawable.ic_car_diffuser_small
                DiffuserType.WALL_V4 -> R.drawable.ic_wall_v4_diffuser_small
                DiffuserType.PLUS -> R.drawable.ic_plus_diffuser_small
                DiffuserType.MINI -> R.drawable.ic_mini_diffuser_small
                DiffuserType.WALL -> R.drawable.ic_wall_v3_diffuser_small
                DiffuserType.CAR_PRO -> R.drawable.ic_car_pro_diffuser_small
            }
            // PLUS gets larger vertical padding. Within the fixed row height, this makes its icon
            // render smaller than the others.
            val imageVerticalPadding = if (diffuserTypeDetails.diffuserType == DiffuserType.PLUS) {
                AppTheme.dimens.padding_medium
            } else {
                AppTheme.dimens.padding_small
            }
            Image(
                painter = painterResource(iconRes),
                contentDescription = diffuserTypeDetails.diffuserTypeName,
                modifier = Modifier
                    .width(dimensionResource(R.dimen.diffuser_setup_type_item_list_img_width))
                    .padding(vertical = imageVerticalPadding),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.width(AppTheme.dimens.padding_small))
            // weight(1f) makes the name take whatever width is left after the icon and the badge,
            // and long names end with an ellipsis instead of pushing the badge out.
            Text(
                text = diffuserTypeDetails.diffuserTypeName,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                onTextLayout = { result ->
                    // Use the scaled font sizes once the rendered name gets too small, otherwise go back to the theme sizes
                    if (result.layoutInput.style.fontSize.value <= 14.45) {
                        // The checked size is the style passed in, which is labelFontSize, not a
                        // measured width, and .value ignores the unit. For example, a style size
                        // of 14.0 is at most 14.45, so this branch runs and both sizes switch to
                        // the scaled dimens. Writing a different value triggers a recomposition
                        // and a new layout.
                        labelFontSize = nameScaledFontSize
                        badgeFontSize = badgeScaledFontSize
                    } else if (labelFontSize.value <= 14.45) {
                        labelFontSize = nameTextStyle.fontSize
                        badgeFontSize = badgeTextStyle.fontSize
                    }
                },
                style = nameTextStyle.copy(fontSize = labelFontSize),
            )
            // The badge is drawn only when badgeData is non-null. Otherwise the name's weight
            // takes the freed width.
            diffuserTypeDetails.badgeData?.let { badgeData ->
                DiffuserSetUpTypeItemListBadge(
                    badgeText = badgeData.text,
                    badgeColor = badgeData.color,
                    labelStyle = badgeTextStyle,
                    fontSize = badgeFontSize
                )
            }
        }
    }
}

/**
 * Stacks the header above a lazy list of enabled diffuser types and wires each card's tap to the
 * two callbacks.
 */
@Composable
private fun DiffuserSetUpTypeListSelectionContentV2(
    onDiffuserSelected: (DiffuserType) -> Unit,
    onCloseButtonClicked: () -> Unit,
) {
    // remember with no keys reads and filters the flag list once, when this composable first
    // enters composition. Later flag changes show up only after it leaves and re-enters. Disabled
    // entries are dropped, and an empty result leaves just the header.
    val diffuserTypeList = remember {
        FeatureFlags.Remote.getDiffuserTypesList.diffuserTypeList.filter { it.isEnabled }
    }
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        DiffuserSetUpTypeListSheetHeader(onCloseButtonClicked = onCloseButtonClicked)
        LazyColumn(
            modifier = Modifier
                .padding(
                    bottom = AppTheme.dimens.padding_small
                )
        ) {
            // Items keep the flag list's order, and the index is ignored. On tap, the close
            // callback runs before onDiffuserSelected, so dismissal is requested before logging
            // and navigation start.
            itemsIndexed(diffuserTypeList) { _, item ->
                DiffuserSetUpTypeListItem(
                    diffuserTypeDetails = item,
                    onItemClicked = {
                        onCloseButtonClicked()
                        onDiffuserSelected(item.diffuserType)
                    }
                )
            }
        }
    }
}

/**
 * Uses constraints to stack the close button, the title and the description vertically, each
 * centred horizontally on a surface-colored background.
 */
@Composable
private fun DiffuserSetUpTypeListSheetHeader(onCloseButtonClicked: () -> Unit) {
    val closeButtonTopMargin = AppTheme.dimens.padding_xlarge
    val modifier = Modifier
        .background(AppTheme.colors.surface)
        .fillMaxWidth()
        .wrapContentHeight()
    ConstraintLayout(modifier = modifier) {
        val (closeRef, titleRef, descriptionRef, bottomRef) = createRefs()
        // Linking both the left and right edges to the parent centres the button horizontally. The
        // top margin spaces it from the sheet edge.
        CloseButton(
            Modifier.constrainAs(closeRef) {
                top.linkTo(parent.top, margin = closeButtonTopMargin)
                absoluteLeft.linkTo(parent.absoluteLeft)
                absoluteRight.linkTo(parent.absoluteRight)
            },
            onCloseButtonClicked
        )
        Text(
            text = stringResource(R.string.diffuser_setup_type_selection_heading),
            modifier = Modifier.constrainAs(titleRef) {
                absoluteLeft.linkTo(parent.absoluteLeft)
                absoluteRight.linkTo(parent.absoluteRight)
                top.linkTo(closeRef.bottom)
                // fillToConstraints stretches the title across the full parent width, so
                // TextAlign.Center centres it relative to the whole sheet.
                width = Dimension.fillToConstraints
            },
            textAlign = TextAlign.Center,
            style = AppTheme.typography.titleLarge
        )
        Text(
            text = stringResource(R.string.diffuser_setup_type_selection_description),
            modifier = Modifier
                .constrainAs(descriptionRef) {
                    absoluteLeft.linkTo(parent.absoluteLeft)
                    absoluteRight.linkTo(parent.absoluteRight)
                    top.linkTo(titleRef.bottom)
                    bottom.linkTo(bottomRef.top)
                    width = Dimension.fillToConstraints
                }
                .padding(top = AppTheme.dimens.padding_xsmall, bottom = AppTheme.dimens.padding_medium)
                .padding(horizontal = AppTheme.dimens.padding_large),
            textAlign = TextAlign.Center,
            style = AppTheme.typography.bodyMedium
        )
    }
}

/**
 * Public entry point. It maps the chosen DiffuserType to analytics events and a deep link, and
 * forwards close requests unchanged.
 */
@Composable
fun DiffuserSetUpTypeSelectionListScreen(
    onDiffuserSetupSelected: (MFPDeepLink) -> Unit,
    onCloseButtonClicked: () -> Unit,
    onLogEvent: (AnalyticsEvent) -> Unit
) {
    // This single screen object is the source passed to every SetupStartedButtonTapped event
    // created below.
    val screen = OnboardingDiffusers.SelectDiffuserTypeScreen(AnalyticsAppFlow.ONBOARDING)
    val context = LocalContext.current
    AnalyticsScreenLog(screen, LocalLifecycleOwner.current)

    // Content is placed inside AppTheme, whose typography, colors and dimens the header and list
    // items read.
    AppTheme {
        DiffuserSetUpTypeListSelectionContentV2(
            onDiffuserSelected = { diffuserType ->
                when (diffuserType) {
                    // Each branch uses the same order: the tap event first, then an optional
                    // DeviceSetupStarted event, and the deep link last, so events are logged
                    // before navigation.
                    DiffuserType.WALL_V4 -> {
                        val logInfo =
                            SetupStartedButtonTapped(
                                screen,
                                analyticsDiffuserType = DiffuserAnalyticsType.PURA_4,
                                btOn = isBluetoothEnabled(context),
                                btPerms = hasScanPermission(context)
                            )
                        onLogEvent.invoke(logInfo)
                        // The version object and its serializedName are both passed to
                        // DeviceSetupStarted.
                        val version = DiffuserSetupVersion.V4_ONBOARDING_V1
                        onLogEvent.invoke(
                            DeviceSetupStarted(
                                version,
                                appFlow = AnalyticsAppFlow.ONBOARDING,
                                setupVersion = version.serializedName
                            )
                        )
                        onDiffuserSetupSelected.invoke(MFPDeepLink.PURA_4)
                    }
                    // The car types log only the tap event and no DeviceSetupStarted before the
                    // deep link.
                    DiffuserType.CAR -> {
                        val logInfo =
                            SetupStartedButtonTapped(
                                screen,
                                analyticsDiffuserType = DiffuserAnalyticsType.PURA_CAR,
                                btOn = isBluetoothEnabled(context),
                                btPerms = hasScanPermission(context)
                            )
                        onLogEvent.invoke(logInfo)
                        onDiffuserSetupSelected.invoke(MFPDeepLink.PURA_CAR)
                    }
                    DiffuserType.CAR_PRO -> {
                        val logInfo =
                            SetupStartedButtonTapped(
                                screen,
                                analyticsDiffuserType = DiffuserAnalyticsType.PURA_CAR_PRO,
                                btOn = isBluetoothEnabled(context),
                                btPerms = hasScanPermission(context)
                            )
                        onLogEvent.invoke(logInfo)
                        onDiffuserSetupSelected.invoke(MFPDeepLink.PURA_CAR_PRO)
                    }
                    // WALL maps to the LEGACY setup version, the PURA_3 analytics type and the
                    // PURA_3 deep link, and WALL_V4 is handled separately above.
                    DiffuserType.WALL -> {
                        val version = DiffuserSetupVersion.LEGACY
                        val logInfo =
                            SetupStartedButtonTapped(
                                screen,
                                analyticsDiffuserType = DiffuserAnalyticsType.PURA_3,
                                btOn = isBluetoothEnabled(context),
                                btPerms = hasScanPermission(context)
                            )
                        onLogEvent.invoke(logInfo)
                        onLogEvent.invoke(
                            DeviceSetupStarted(
                                version,
                                appFlow = AnalyticsAppFlow.ONBOARDING,
                                setupVersion = version.serializedName
                            )
                        )
                        onDiffuserSetupSelected.invoke(MFPDeepLink.PURA_3)
                    }
                    // PLUS logs its own onboarding version before navigating to PURA_PLUS.
                    DiffuserType.PLUS -> {
                        val logInfo =
                            SetupStartedButtonTapped(
                                screen,
                                analyticsDiffuserType = DiffuserAnalyticsType.PURA_PLUS,
                                btOn = isBluetoothEnabled(context),
                                btPerms = hasScanPermission(context)
                            )
                        onLogEvent.invoke(logInfo)
                        val version = DiffuserSetupVersion.PLUS_ONBOARDING_V1
                        onLogEvent.invoke(
                            DeviceSetupStarted(
                                version,
                                appFlow = AnalyticsAppFlow.ONBOARDING,
                                setupVersion = version.serializedName
                            )
                        )
                        onDiffuserSetupSelected.invoke(MFPDeepLink.PURA_PLUS)
                    }
                    // MINI follows the same three steps as PLUS, using its own version and deep
                    // link.
                    DiffuserType.MINI -> {
                        val logInfo =
                            SetupStartedButtonTapped(
                                screen,
                                analyticsDiffuserType = DiffuserAnalyticsType.PURA_MINI,
                                btOn = isBluetoothEnabled(context),
                                btPerms = hasScanPermission(context)
                            )
                        onLogEvent.invoke(logInfo)
                        val version = DiffuserSetupVersion.MINI_ONBOARDING_V1
                        onLogEvent.invoke(
                            DeviceSetupStarted(
                                version,
                                appFlow = AnalyticsAppFlow.ONBOARDING,
                                setupVersion = version.serializedName
                            )
                        )
                        onDiffuserSetupSelected.invoke(MFPDeepLink.PURA_MINI)
                    }
                }
            },
            onCloseButtonClicked = onCloseButtonClicked
        )
    }
}
