package com.daldevio.android.main

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.daldevio.android.gettingstartedwithpura.GettingStartedWithPuraListScreen
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesInfoSheet
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.devicesetup.diffusersettings.DiffuserSettingsBottomSheet
import com.daldevio.devicesetup.experiment.survey.DynamicExperimentSurveyScreen
import com.daldevio.devicesetup.experiment.survey.DynamicExperimentSurveyViewModel
import com.daldevio.subscriptions.SubscriptionsFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import unnamed.AddDiffuserSheet
import unnamed.BottomNavResolver
import unnamed.BottomSheetNavigator
import unnamed.BottomSheetType
import unnamed.CoordinatorViewModel
import unnamed.EmojiPickerSheet
import unnamed.ExperimentSurveyParams
import unnamed.LocalSubscriptionsFlow
import unnamed.MiniCompanionAction
import unnamed.RString
import unnamed.SettingsDestination
import unnamed.SubscriptionsBottomSheetContent
import unnamed.handleDeepLink

// Hides the sheet when it is showing; otherwise lets the view model react.
fun onSheetAction(wrapper: ModalBottomSheetStateWrapper, onHide: () -> Unit, scope: CoroutineScope, model: MainViewModel) {
    // A visible sheet is hidden through the callback. Otherwise the view model's suspend onHide
    // runs in the given scope.
    when {
        wrapper.isVisible -> onHide()
        else -> scope.launch {
            model.onHide()
        }
    }
}

/**
 * The help web view and the getting-started list never show in a sheet. Subscriptions follow their
 * config, and every other type shows.
 */
fun shouldShowBottomSheet(t: BottomSheetType): Boolean =
    when {
        t == BottomSheetType.DeviceOfflineHelp -> false
        t is BottomSheetType.GettingStartedWithPuraContents -> false
        t is BottomSheetType.AddDiffuser -> true
        t is BottomSheetType.Subscriptions -> t.config.showBottomSheet
        else -> true
    }

/**
 * The null goes into the vararg as one element, so the holder holds one null value rather than
 * none.
 */
fun emptyParametersHolder(): ParametersHolder =
    parametersOf(null)

@Composable
fun BottomSheetContent(
    onHome: () -> Unit,
    onMiniCompanionClick: (MiniCompanionAction) -> Unit,
    navigateState: State<*>,
    defaultItemState: MutableState<BottomNavItem>,
    onSelectState: State<*>,
    onShop: () -> Unit,
    mainViewModel: MainViewModel,
    autoPairingViewModel: AutoPairingViewModel,
    bottomSheetState: MutableState<BottomSheetType>,
    selectedItemState: MutableState<BottomNavItem?>,
    sheetExpandedState: MutableState<Boolean>,
    dialogShownState: MutableState<Boolean>,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
) {
    val t = readSheetType(bottomSheetState)
    when {
        t == BottomSheetType.DeviceOfflineHelp -> InAppWebView(
            FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.deviceOffline,
            onHome,
            WebViewConfig.customUserAgent,
            stringResource(RString.title_faq)
        )

        t is BottomSheetType.DiffuserSettings -> {
            // Reads the state again, and the is-check skips rendering if the type no longer
            // matches.
            val current = readSheetType(bottomSheetState)
            if (current is BottomSheetType.DiffuserSettings) {
                DiffuserSettingsBottomSheet(current.device, current.setting, current.source)
            }
        }

        t is BottomSheetType.EmojiPicker -> {
            val current = readSheetType(bottomSheetState)
            if (current is BottomSheetType.EmojiPicker) {
                EmojiPickerSheet(current.emoji, onHome, { notifyEmojiSelected(onMiniCompanionClick, current) })
            }
        }

        t is BottomSheetType.GettingStartedWithPuraContents -> {
            // Reads the state again instead of using t. The cast assumes it still holds
            // GettingStartedWithPuraContents and throws ClassCastException otherwise.
            val c = readSheetType(bottomSheetState) as BottomSheetType.GettingStartedWithPuraContents
            GettingStartedWithPuraListScreen(
                { onGettingStartedDone(onHome, navigateState, selectedItemState, defaultItemState) },
                { uri -> onGettingStartedUriSelected(onHome, onShop, navigateState, onSelectState, uri) },
                c.items
            )
        }

        t is BottomSheetType.AddDiffuser -> AddDiffuserSheet(
            mainViewModel::onDeviceTypeSelected,
            { onPairingScanClicked(onHome, autoPairingViewModel, sheetExpandedState) },
            { onShopClicked(onHome, navigateState) }
        )

        t is BottomSheetType.ExperimentSurvey -> {
            val surveyId = t.surveyId
            val experimentId = t.experimentId
            // The parameters lambda passes t as an ExperimentSurvey, matching the cast in
            // createSurveyParameters.
            val surveyViewModel = koinViewModel<DynamicExperimentSurveyViewModel>(
                parameters = { createSurveyParameters(t) }
            )
            DynamicExperimentSurveyScreen(
                { onExperimentSurveyBack(onHome) },
                { onExperimentSurveyDismissed(onHome) },
                experimentId,
                surveyId,
                surveyViewModel
            )
        }

        // Everything composed inside this block sees the native subscriptions flow.
        t is BottomSheetType.Subscriptions -> CompositionLocalProvider(
            LocalSubscriptionsFlow provides SubscriptionsFlow.NATIVE_SUBSCRIPTIONS
        ) {
            SubscriptionSheetContent(t, bottomSheetNavigator, coordinatorViewModel, onMiniCompanionClick)
        }

        t is BottomSheetType.AutoAlternateFragrancesInfo -> AutoAlternateFragrancesInfoSheet()

        else -> Unit
    }
}

/**
 * This differs from shouldShowBottomSheet for ExperimentSurvey, which shows in a sheet but is not
 * treated as a dialog.
 */
fun isDialogSheetType(t: BottomSheetType): Boolean =
    when {
        t == BottomSheetType.DeviceOfflineHelp -> false
        t is BottomSheetType.GettingStartedWithPuraContents -> false
        t is BottomSheetType.ExperimentSurvey -> false
        t is BottomSheetType.Subscriptions -> t.config.isDialog
        else -> true
    }

fun readBottomNavItem3(state: State<BottomNavItem>): BottomNavItem =
    state.value

fun notifyEmojiSelected(onSelected: (MiniCompanionAction) -> Unit, t: BottomSheetType) {
    // Throws ClassCastException unless t is an EmojiPicker.
    val b = t as BottomSheetType.EmojiPicker
    onSelected(MiniCompanionAction.EmojiSelected(b.deviceId, b.bay))
}

/**
 * Only subscriptions flagged needsRefresh and the add-diffuser sheet ask for a refresh.
 */
fun needsSheetRefresh(t: BottomSheetType): Boolean =
    (t is BottomSheetType.Subscriptions && t.config.needsRefresh) || t is BottomSheetType.AddDiffuser

fun readDiffuserListAction(state: State<MainDLAction>): MainDLAction =
    state.value

fun onGettingStartedDone(
    onDone: () -> Unit,
    onAction: State<*>,
    selectedItemState: MutableState<BottomNavItem?>,
    defaultItemState: MutableState<BottomNavItem>,
) {
    // Order matters here. The sheet is dismissed first, then the stored back action runs with the
    // selected tab or the default one. The selection is then cleared so the next completion falls
    // back to the default.
    onDone()
    (getOnBackAction(onAction) as Function1<BottomNavItem, Unit>).invoke(
        getSelectedItem(selectedItemState) ?: defaultBottomNavItem(defaultItemState)
    )
    updateSelectedItem(selectedItemState, null)
}

fun isSheetExpanded(state: MutableState<Boolean>): Boolean =
    state.value

fun onExperimentSurveyDismissed(onDismiss: () -> Unit) {
    onDismiss()
}

fun setSheetExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
fun SubscriptionSheetContent(
    t: BottomSheetType,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
    onMiniCompanionClick: (MiniCompanionAction) -> Unit,
) {
    // The caller must pass a Subscriptions sheet, or the cast throws.
    SubscriptionsBottomSheetContent(
        (t as BottomSheetType.Subscriptions).config,
        bottomSheetNavigator,
        coordinatorViewModel,
        onMiniCompanionClick
    )
}

fun readPairingState(state: State<SettingsDestination>): SettingsDestination =
    state.value

fun onGettingStartedUriSelected(onDone: () -> Unit, onShop: () -> Unit, navState: State<*>, onSelectState: State<*>, uri: Uri) {
    onDone()
    // Both states must hold functions taking a BottomNavItem. The sheet is dismissed before the
    // link is routed.
    handleDeepLink(uri, getOnBackAction(navState) as Function1<BottomNavItem, Unit>, getOnSelectAction(onSelectState) as Function1<BottomNavItem, Unit>, onShop)
}

fun isScanDialogShown(state: MutableState<Boolean>): Boolean =
    state.value

fun onPairingScanClicked(onDone: () -> Unit, model: AutoPairingViewModel, state: MutableState<Boolean>) {
    // The sheet is dismissed and marked expanded before the scan starts.
    onDone()
    setSheetExpanded(state, true)
    model.onScanButtonClicked()
}

fun setScanDialogShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun onShopClicked(onDone: () -> Unit, state: State<*>) {
    onDone()
    (getOnBackAction(state) as Function1<BottomNavItem, Unit>).invoke(BottomNavItem.Shop)
}

fun isSurveyShown(state: MutableState<Boolean>): Boolean =
    state.value

fun createSurveyParameters(t: BottomSheetType): ParametersHolder {
    // Throws ClassCastException for any type but ExperimentSurvey, so callers must pass a survey
    // sheet.
    val g = t as BottomSheetType.ExperimentSurvey
    return parametersOf(
        ExperimentSurveyParams(
            g.experimentId,
            g.variantId,
            g.deviceId,
            g.surveyId,
            java.lang.Boolean.parseBoolean(g.isControlGroup),
            g.surveyVersion.toIntOrNull() ?: 0
        )
    )
}

fun readHomeState(state: State<BottomNavResolver>): BottomNavResolver =
    state.value

fun onExperimentSurveyBack(onBack: () -> Unit) {
    onBack()
}

fun setSurveyShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
