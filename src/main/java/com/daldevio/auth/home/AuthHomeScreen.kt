/*
 * Shows the sign-in landing screen: a looping background video over a stretched placeholder image,
 * a white logo, a scrollable title, and two stacked buttons, with a modal bottom sheet that can
 * host an in-app web view. The view model's uiState drives everything. A LaunchedEffect keyed on
 * it opens the sheet for the shop and data opt-out states, and the sheet content is picked from
 * the same state. Closing goes through one lambda that hides the sheet and then tells the view
 * model. authHomeAnalyticsScreenLog logs a per-state screen event, and that event is passed to
 * both button click helpers.
 */
package com.daldevio.auth.home

import android.content.ContentResolver
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LocalTextStyle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DataOptOutScreen
import com.daldevio.base.analytics.ScreenEvents.LogInHomeScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ShopAsGuestScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.utility.video.LoopingVideoPlayer
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.SystemBarsAppearance
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.ITCGaramondStdLtCond
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.designsystem.utility.nonScaledSp
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.auth.R
import androidx.activity.compose.BackHandler as BackHandlerEffect

/**
 * Entry composable for the screen. The view model defaults to the one Koin provides, so callers
 * pass only the navigation callback; back navigation is the only command this function sends
 * itself.
 */
@Composable
fun AuthHomeScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    model: AuthHomeViewModel = koinViewModel(),
) {
    // Collection runs only while the lifecycle is at least started. Through the delegate, each
    // read of uiState sees the latest value, and a new value recomposes every reader.
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // Runs during composition, so the screen log follows the current state. The same event is
    // handed to the two button click helpers so their taps are logged against this screen.
    val event = authHomeAnalyticsScreenLog(uiState)

    // The scope is bound to this composition and is cancelled when the screen leaves it. That
    // makes it usable from click and back callbacks, which are not coroutines.
    val coroutineScope = rememberCoroutineScope { EmptyCoroutineContext }
    // The sheet starts Hidden, so nothing covers the screen until a web view state opens it.
    val sheetState = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden,
        true,
        false,
    )
    // Launched on coroutineScope rather than the effect's own scope, so a later uiState change
    // that restarts the LaunchedEffect does not cancel a show that is still running.
    val showBottomSheetWebView = {
        coroutineScope.launch { sheetState.show() }
    }
    // Both steps run in one coroutine, so onWebViewClosed is called only after hide returns. If
    // that call moves uiState away from the web view states, the sheet content below turns empty,
    // so hiding first keeps the page on screen while the sheet closes.
    val closeWebViewBottomSheet: () -> Unit = {
       coroutineScope.launch {
         sheetState.hide()
         model.onWebViewClosed()
       }
    }

    SystemBarsAppearance(false)

    // Keyed on uiState, so the block reruns once per distinct state. A move to IdleState does
    // nothing here and does not hide the sheet; hiding goes only through closeWebViewBottomSheet.
    LaunchedEffect(uiState) {
        when (uiState) {
            is AuthHomeUiState.IdleState -> {}
            is AuthHomeUiState.ShopAsGuestState,
            AuthHomeUiState.DataOptOutWebViewState -> {
                showBottomSheetWebView()
            }
        }
    }

    // Registered with no enabled flag, so it takes every back press while this screen is composed.
    BackHandlerEffect {
        // With the sheet open, back closes it and notifies the view model instead of leaving the
        // screen; only a second press navigates back.
        if(sheetState.isVisible())
            closeWebViewBottomSheet()
        else
            onNavigationCommand(SystemNavigationCommand.NavigateBack)
    }
    val background = PuraTheme.colors.background
    Scaffold(
        bottomBar = {},
        containerColor = background,
    ) { contentPadding ->
        ModalBottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                when(uiState){
                    is AuthHomeUiState.ShopAsGuestState -> {
                        // The URL comes from a remote flag and is read on each composition of the
                        // sheet.
                        InAppWebView(
                            urlToLoad = FeatureFlags.Remote.eCommerceWebViewsConfig.defaultShopUrl,
                            onCloseButtonClicked = closeWebViewBottomSheet,
                            titleOverride = stringResource(id = R.string.shop_as_guest_title)
                        )
                    }
                    is AuthHomeUiState.DataOptOutWebViewState -> {
                        // The opt-out URL comes from a getter on the remote flags, called on each
                        // composition of this branch. No titleOverride is passed here, unlike the
                        // shop sheet.
                        InAppWebView(
                            urlToLoad = FeatureFlags.Remote.getDataSaleOptOutUrl(),
                            onCloseButtonClicked = closeWebViewBottomSheet,
                        )
                    }
                    else -> Unit
                }
            }
        ) {
            // Every child is placed through constrainAs, so its position comes only from the links
            // in its block. The placeholder image comes before the video, and the video uses the
            // same drawable as its thumbnail.
            ConstraintLayout(Modifier.fillMaxSize()) {
                // Refs exist only for the four constrained children; the placeholder image and the
                // video have none and just fill the layout.
                val (logo, title, getStarted, shopAsGuest) = createRefs()
                // Each guideline sits 6.4% of the layout's size in from its edge. For example, a
                // 1000 px tall layout puts the top guideline at 64 px, and a 400 dp wide one gets
                // 25.6 dp insets on each side.
                val topGuideline = createGuidelineFromTop(0.064f)
                val startGuideline = createGuidelineFromStart(0.064f)
                val endGuideline = createGuidelineFromEnd(0.064f)
                // Drawn first, so the video and every later child paint over it. FillBounds
                // stretches it to the layout's exact size without keeping its aspect ratio.
                Image(
                    painter = painterResource(R.drawable.ic_auth_home_placeholder),
                    contentDescription = stringResource(R.string.screen_auth_home_placeholder_img_desc),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
                // Background video for auth home screen
                LoopingVideoPlayer(
                    modifier = Modifier.fillMaxSize(),
                    uri = Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .path(R.raw.auth_home_bg.toString())
                        .build(),
                    backgroundRes = R.drawable.ic_auth_home_placeholder
                )
                // Pinned to the top and start guidelines and tinted white whatever colours the
                // drawable has.
                Image(
                    painter = painterResource(R.drawable.ic_pura_logo),
                    contentDescription = stringResource(R.string.screen_auth_home_placeholder_img_desc),
                    modifier = Modifier.constrainAs(logo) {
                        top.linkTo(topGuideline)
                        start.linkTo(startGuideline)
                    },
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(Color.White)
                )
                // Scrollable container for the screen title, between the logo and the buttons; its
                // text sits at the bottom.
                Column(
                    modifier = Modifier
                        .constrainAs(title) {
                            start.linkTo(startGuideline)
                            end.linkTo(endGuideline)
                            top.linkTo(logo.bottom)
                            bottom.linkTo(getStarted.top)
                            // With both dimensions set to fillToConstraints, the column takes
                            // exactly the space between the guidelines, the logo and the Get
                            // started button. A title taller than that space scrolls instead of
                            // pushing the buttons.
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                        .verticalScroll(rememberScrollState())
                        .padding(top = contentPadding.calculateTopPadding()),
                    verticalArrangement = Arrangement.Bottom
                ) {
                    // Both lines sit in one span and are appended with no separator, so any break
                    // between them must come from the strings.
                    Text(
                        text = buildAnnotatedString {
                            // Colour, size and font are set on the span rather than the Text, so
                            // they apply only to the appended title strings.
                            withStyle(
                                SpanStyle(
                                    color = colorResource(R.color.white),
                                    fontSize = fontDimenResource(R.dimen.auth_title_text_size).nonScaledSp,
                                    fontFamily = ITCGaramondStdLtCond
                                )
                            ) {
                                append(stringResource(R.string.auth_screen_title_line_one))
                                append(stringResource(R.string.auth_screen_title_line_two))
                            }
                        },
                        style = LocalTextStyle.current.merge(
                            TextStyle(lineHeight = fontDimenResource(R.dimen.auth_title_line_height).nonScaledSp)
                        ),
                        textAlign = TextAlign.Start
                    )
                }
                // Resolved here because stringResource cannot be called inside onClick; the label
                // is also the logged button name.
                val getStartedText = stringResource(R.string.auth_home_get_started_btn)
                // Resolved outside the semantics block for the same reason as the label; it
                // replaces the visible text as the button's accessibility description.
                val getStartedContentDescription = stringResource(R.string.cd_get_started_btn)
                // Its bottom is linked to the Shop as guest button's top, so the buttons stack
                // upward from the parent bottom, and the title's space is whatever is left above
                // them.
                FilledButton(
                    onClick = ToAuthMethodsClick(model, event, getStartedText, onNavigationCommand),
                    modifier = Modifier
                        .constrainAs(getStarted) {
                            start.linkTo(startGuideline)
                            end.linkTo(endGuideline)
                            bottom.linkTo(shopAsGuest.top)
                        }
                        .padding(
                            top = dimensionResource(R.dimen.padding_normal),
                            bottom = dimensionResource(R.dimen.padding_normal)
                        )
                        .semantics { contentDescription = getStartedContentDescription },
                    size = ButtonSize.Medium(),
                    colors = PuraButtonDefaults.filledButtonColors(containerColor = colorResource(R.color.white))
                ) {
                    // Shows the same string that is passed to the click helper, so the visible
                    // label matches the logged name.
                    ButtonText(text = getStartedText)
                }
                // Unlike Get started, this click never navigates: the view model opens the shop
                // sheet through ShopAsGuestState.
                val shopAsGuestText = stringResource(R.string.shop_as_guest)
                val shopAsGuestContentDescription = stringResource(R.string.cd_shop_as_guest_btn)
                TextButton(
                    onClick = ShopAsGuestClick(model, event, shopAsGuestText),
                    modifier = Modifier
                        .constrainAs(shopAsGuest) {
                            start.linkTo(startGuideline)
                            end.linkTo(endGuideline)
                            // The bottom padding adds padding_40 to the scaffold's bottom inset.
                            // This lifts the lowest button clear of the system bar, and the whole
                            // stack above moves up with it.
                            bottom.linkTo(parent.bottom)
                        }
                        .padding(bottom = dimensionResource(R.dimen.padding_40) + contentPadding.calculateBottomPadding())
                        .semantics { contentDescription = shopAsGuestContentDescription },
                    size = ButtonSize.Medium(true)
                ) {
                    ButtonText(text = shopAsGuestText)
                }
            }
        }
    }
}

/**
 * Chooses the screen event for the current state, logs it with AnalyticsScreenLog against the
 * current lifecycle owner, and returns it. Because it runs during composition, it is reached again
 * on each recomposition of AuthHomeScreen. Every branch tags the event with AUTH_FLOW_V2.
 */
@Composable
private fun authHomeAnalyticsScreenLog(uiState: AuthHomeUiState): DefaultScreenViewedEvent =
    when (uiState) {
        is AuthHomeUiState.DataOptOutWebViewState -> {
            val event = DataOptOutScreen(AnalyticsAppFlow.AUTH_FLOW_V2)
            AnalyticsScreenLog(event, AnalyticsLocal.current)
            event
        }
        is AuthHomeUiState.ShopAsGuestState -> {
            val event = ShopAsGuestScreenEvent(AnalyticsAppFlow.AUTH_FLOW_V2)
            AnalyticsScreenLog(event, AnalyticsLocal.current)
            event
        }
        else -> {
            // IdleState and any state not matched above land here, so the screen is logged as the
            // login home unless a web view state is active.
            val event = LogInHomeScreenEvent(AnalyticsAppFlow.AUTH_FLOW_V2)
            AnalyticsScreenLog(event, AnalyticsLocal.current)
            event
        }
    }
