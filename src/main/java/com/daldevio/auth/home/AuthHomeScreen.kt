package com.daldevio.auth.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DataOptOutScreen
import com.daldevio.base.analytics.ScreenEvents.LogInHomeScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ShopAsGuestScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.SystemBarsAppearance
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import unnamed.AnalyticsLocal
import unnamed.AuthStringResources
import unnamed.BackHandlerEffect
import unnamed.DimenRes

@Composable
fun AuthHomeScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    model: AuthHomeViewModel = koinViewModel(),
) {
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // Runs during composition, so the screen log follows the current state. The same event is
    // handed to the action button so its actions are logged against this screen.
    val event = authHomeAnalyticsScreenLog(uiState)

    // Tied to this composition, so a pending show or hide is cancelled when the screen leaves
    // composition.
    val coroutineScope = rememberCoroutineScope { EmptyCoroutineContext }
    val sheetState = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden,
        true,
        false,
    )
    val showBottomSheetWebView = {
        coroutineScope.launch { sheetState.show() }
    }
    // The sheet's content is chosen from uiState, so the model is told only after hide() returns.
    // This keeps the web view on screen while the sheet slides away.
    val closeWebViewBottomSheet: () -> Unit = {
       coroutineScope.launch {
         sheetState.hide()
         model.closeBottomSheet()
       }
    }

    SystemBarsAppearance(false)

    // Keyed on uiState, so this runs again on every state change. Only the two web view states
    // open the sheet. Idle does nothing here, and closing goes through closeWebViewBottomSheet.
    LaunchedEffect(uiState) {
        when (uiState) {
            is AuthHomeUiState.IdleState -> {}
            is AuthHomeUiState.ShopAsGuestState,
            AuthHomeUiState.DataOptOutWebViewState -> {
                showBottomSheetWebView()
            }
        }
    }

    // Back first dismisses an open sheet, and only leaves the screen when no sheet is visible.
    BackHandlerEffect {
        if(sheetState.isVisible)
            closeWebViewBottomSheet()
        else
            onNavigationCommand(SystemNavigationCommand.NavigateBack)
    }
    val padding = dimensionResource(DimenRes.padding_27)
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
                        // sheet. Both web views send the guest user agent.
                        InAppWebView(
                            url = FeatureFlags.Remote.eCommerceWebViewsConfig.defaultShopUrl,
                            onDismissRequest = closeWebViewBottomSheet,
                            additionalUserAgentInfo = WebViewConfig.customGuestUserAgent,
                            title = stringResource(id = AuthStringResources.shop_as_guest_title)
                        )
                    }
                    is AuthHomeUiState.DataOptOutWebViewState -> {
                        InAppWebView(
                            url = FeatureFlags.Remote.dataSaleOptOutUrl,
                            onDismissRequest = closeWebViewBottomSheet,
                            additionalUserAgentInfo = WebViewConfig.customGuestUserAgent,
                        )
                    }
                    else -> Unit
                }
            }
        ) {
            // Every child is placed through constrainAs, so its position comes only from the links
            // in its block.
            ConstraintLayout(Modifier.fillMaxSize()) {
                val (headerBackground, consentBackground, logo, headline, email, name, description, submit, tosPp, showPassword) = createRefs()
                val horizontalChainReference = createHorizontalChain(
                    showPassword,
                    description,
                    chainStyle = ChainStyle.Packed
                )
                val headerHeight = dimensionResource(id = DimenRes.dimen_206)
                Image(
                    painter = painterResource(id = model.provideHeaderBackground()),
                    contentDescription = null,
                    modifier = Modifier
                        .constrainAs(headerBackground) {
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            top.linkTo(parent.top)
                            width = Dimension.fillToConstraints
                            // Fixed header height with Crop, so the image fills the full width and
                            // is trimmed rather than stretched.
                            height = Dimension.value(headerHeight)
                        },
                    contentScale = ContentScale.Crop,
                )
                Image(
                    painter = painterResource(id = model.provideConsentBackground()),
                    contentDescription = null,
                    modifier = Modifier
                        .constrainAs(consentBackground) {
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            // Starts under the logo and stretches to the bottom, so the logo sits
                            // over the header image rather than this one.
                            top.linkTo(logo.bottom)
                            bottom.linkTo(parent.bottom)
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        },
                    contentScale = ContentScale.FillBounds,
                )
                Image(
                    painterResource(id = model.provideAppLogo()),
                    contentDescription = null,
                    modifier = Modifier
                        .constrainAs(logo) {
                            // Linking both sides with the same padding centres the logo, which
                            // keeps its own size.
                            start.linkTo(parent.start, padding)
                            end.linkTo(parent.end, padding)
                            top.linkTo(parent.top, padding)
                            width = Dimension.wrapContent
                            height = Dimension.wrapContent
                        }
                )
                Text(
                    text = stringResource(id = model.provideHeadline()),
                    modifier = Modifier
                        .constrainAs(headline) {
                            start.linkTo(parent.start, padding)
                            end.linkTo(parent.end, padding)
                            // Text below the logo, stretched between the side paddings so
                            // TextAlign.Center has the full width to work in.
                            top.linkTo(logo.bottom, padding)
                            width = Dimension.fillToConstraints
                            height = Dimension.wrapContent
                        },
                    fontSize = 22.sp,
                    style = PuraTheme.typography.h3,
                    textAlign = TextAlign.Center,
                    color = PuraTheme.colors.foreground
                )
                IdleStateAuthHomeActionButton(
                    modifier = Modifier
                        .constrainAs(email) {
                            start.linkTo(parent.start, padding)
                            end.linkTo(parent.end, padding)
                            // Placed under the headline, so a longer headline pushes the buttons
                            // down.
                            top.linkTo(headline.bottom, padding)
                            width = Dimension.fillToConstraints
                            height = Dimension.wrapContent
                        },
                    model = model,
                    screenViewedEvent = event,
                    onProceedWithPassword = { email ->
                        onNavigationCommand(navigateToPassword(email, AuthStringResources.password_title))
                    },
                    onProceedWithOtp = {
                        onNavigationCommand(navigateToOtpForLogIn(it))
                    },
                    onForgotPassword = {
                        onNavigationCommand(forgotPassword())
                    }
                )
                BottomContent(
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(bottom = contentPadding.calculateBottomPadding())
                        .constrainAs(description) {
                            bottom.linkTo(parent.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            bottom.linkTo(parent.bottom)
                            horizontalChainWeight = 0.9f
                        },
                    model = model,
                    onNavigationCommand = onNavigationCommand
                )
            }
        }
    }
}

/**
 * Each branch logs the screen event for the given state and returns it. Every state other than the
 * two web views, Idle included, counts as the log-in home screen.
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
            val event = LogInHomeScreenEvent(AnalyticsAppFlow.AUTH_FLOW_V2)
            AnalyticsScreenLog(event, AnalyticsLocal.current)
            event
        }
    }
