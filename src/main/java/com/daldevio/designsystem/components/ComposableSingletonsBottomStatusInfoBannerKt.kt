/*
 * Defines reusable composable blocks that render the status info banners in pairs, each block
 * created once and reused on every composition. Each field wraps its block with
 * composableLambdaInstance under a fixed integer key and casts the result to Function2<Composer,
 * Int, Unit>, the shape through which a parameterless composable lambda is called. Most blocks
 * stack two banners in a Column with a padding32 spacer between them, taking sizes from
 * PuraStatusInfoBannerDefaults. Two blocks instead draw a single themed progress spinner. Click
 * callbacks route to this object's own handler functions, whose bodies are empty, and no field
 * holds mutable state, so the fields can be read in any order.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R.drawable as DrawableRes3
import com.daldevio.base.R.string as StringIds

// Banner samples, each shown with the main screen dimensions and then with the taller dimensions.
internal object `ComposableSingletons$BottomStatusInfoBannerKt` {
  /**
   * Draws a circular progress spinner tinted with the theme surface colour at the global progress
   * bar thickness. Its body is identical to the next field's and only the key differs, so each
   * composes as a separate group. The false flag marks the lambda as untracked, which suits a
   * block that captures nothing.
   */
  internal val `lambda$1008335546`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1008335546, false, @Composable {
    // Colour and thickness are read from PuraTheme during composition, so the spinner follows
    // whichever theme is provided above it.
    CircularProgressIndicator(color = PuraTheme.colors.surface, strokeWidth =
        PuraTheme.globalDimens.progressBarThickness)
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$805217893`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(805217893, false, @Composable {
    CircularProgressIndicator(color = PuraTheme.colors.surface, strokeWidth =
        PuraTheme.globalDimens.progressBarThickness)
  }) as Function2<Composer, Int, Unit>

  /**
   * Both calls pass identical icon and resource text and differ only in click handler and
   * dimensions, so any visual difference between the two banners comes from
   * mainScreenBannerDimensions versus tallerBannerDimensions. stringResource resolves the text at
   * composition time for the current configuration.
   */
  internal val `lambda$912206197`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(912206197, false, @Composable {
    // The Column places children top to bottom from the start edge, so the main-screen banner is
    // always drawn above the taller one.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      BottomStatusAppInfoBanner(iconRes = DrawableRes3.ic_low_fragrance_thin,
          message = stringResource(StringIds.unknown_fragrance), actionText =
          stringResource(StringIds.unknown_fragrance_info_bar_action), onClick = { onUnknownFragranceInfoBarClick() }, showProgress =
          false, dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      BottomStatusAppInfoBanner(iconRes = DrawableRes3.ic_low_fragrance_thin,
          message = stringResource(StringIds.unknown_fragrance), actionText =
          stringResource(StringIds.unknown_fragrance_info_bar_action), onClick = { onUnknownFragranceInfoBarTallerClick() }, showProgress =
          false, dimensions =
          PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  /**
   * Renders the same two banners as the block above. Only the key and the handler names differ,
   * and the handlers here use the onUnknownFragranceBanner pair rather than the InfoBar pair.
   */
  internal val `lambda$1733406447`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1733406447, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      BottomStatusAppInfoBanner(iconRes = DrawableRes3.ic_low_fragrance_thin,
          message = stringResource(StringIds.unknown_fragrance), actionText =
          stringResource(StringIds.unknown_fragrance_info_bar_action), onClick = { onUnknownFragranceBannerClick() }, showProgress =
          false, dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      BottomStatusAppInfoBanner(iconRes = DrawableRes3.ic_low_fragrance_thin,
          message = stringResource(StringIds.unknown_fragrance), actionText =
          stringResource(StringIds.unknown_fragrance_info_bar_action), onClick = { onUnknownFragranceBannerTallerClick() }, showProgress =
          false, dimensions =
          PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  /**
   * Uses literal strings rather than string resources, so this text does not change with locale.
   * The message is longer than in the other samples, which makes line wrapping visible in both
   * sizes.
   */
  internal val `lambda$-1526238741`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1526238741, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      BottomStatusAppInfoBanner(iconRes = DrawableRes3.ic_low_fragrance_thin, message =
          "Banner example to show line breaks and rules, yay!", actionText =
          "A link’s maximum width is 118px ", onClick = { onBannerExampleClick() }, showProgress =
          false, dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      BottomStatusAppInfoBanner(iconRes = DrawableRes3.ic_low_fragrance_thin, message =
          "Banner example to show line breaks and rules, yay!", actionText =
          "A link’s maximum width is 118px ", onClick = { onBannerExampleTallerClick() }, showProgress =
          false, dimensions =
          PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  /**
   * Builds a timed-out banner by hand from the generic composable with literal text and the low
   * fragrance icon. The ConnectionTimedOutAppInfoBanner pair further down takes only a callback
   * and dimensions, so its text comes from inside that composable.
   */
  internal val `lambda$-1397419926`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1397419926, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      BottomStatusAppInfoBanner(iconRes = DrawableRes3.ic_low_fragrance_thin, message =
          "Connection timed out", actionText = "Reconnect", onClick = { onReconnectClick() }, showProgress =
          false, dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      BottomStatusAppInfoBanner(iconRes = DrawableRes3.ic_low_fragrance_thin, message =
          "Connection timed out", actionText = "Reconnect", onClick = { onReconnectTallerClick() }, showProgress =
          false, dimensions =
          PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  /**
   * ReconnectingToDiffuserAppInfoBanner, like NoInternetConnectionAppInfoBanner in the next block,
   * receives only its dimensions, passed positionally, so neither of these pairs has a click
   * handler.
   */
  internal val `lambda$-1139535920`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1139535920, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      ReconnectingToDiffuserAppInfoBanner(PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      ReconnectingToDiffuserAppInfoBanner(PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$-1653733637`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1653733637, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      NoInternetConnectionAppInfoBanner(PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      NoInternetConnectionAppInfoBanner(PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  /**
   * From here on, dedicated banners take a callback plus dimensions. Each callback is a new lambda
   * that calls the matching handler, not a function reference.
   */
  internal val `lambda$1388176294`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1388176294, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      ConnectionTimedOutAppInfoBanner(onClick = { onConnectionTimedOutAppBannerClick() },
          dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      ConnectionTimedOutAppInfoBanner(onClick = { onConnectionTimedOutAppBannerTallerClick()
          }, dimensions = PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$-946042538`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-946042538, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      UnknownFragranceAppInfoBanner(onClick = { onUnknownFragranceAppBannerClick() }, dimensions
          = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      UnknownFragranceAppInfoBanner(onClick = { onUnknownFragranceAppBannerTallerClick() },
          dimensions = PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  /**
   * LowFragranceAppInfoBanner and DiffuserOfflineAppInfoBanner name their callback
   * onOpenGlobalPopup rather than onClick. The handlers passed here do nothing when called.
   */
  internal val `lambda$-43617824`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-43617824, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      LowFragranceAppInfoBanner(onOpenGlobalPopup = { onLowFragranceBannerClick() }, dimensions
          = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      LowFragranceAppInfoBanner(onOpenGlobalPopup = { onLowFragranceBannerTallerClick() },
          dimensions = PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  internal val `lambda$-608387888`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-608387888, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      DiffuserOfflineAppInfoBanner(onOpenGlobalPopup = { onDiffuserOfflineBannerClick() },
          dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      DiffuserOfflineAppInfoBanner(onOpenGlobalPopup = { onDiffuserOfflineBannerTallerClick() },
          dimensions = PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  /**
   * Unlike every other pair, these two calls also differ in isOffline: the main-screen banner
   * passes false and the taller one passes true. A difference between them therefore can come from
   * either argument, not from dimensions alone.
   */
  internal val `lambda$1114873336`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1114873336, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      FirmwareUpdateInProgressAppInfoBanner(isOffline = false, dimensions =
          PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      FirmwareUpdateInProgressAppInfoBanner(isOffline = true, dimensions =
          PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  /**
   * The error banner takes onClick like the timed-out and unknown fragrance banners, and gets a
   * separate handler for each size.
   */
  internal val `lambda$295379643`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(295379643, false, @Composable {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content
        = {
      FragranceErrorAppInfoBanner(onClick = { onFragranceErrorBannerClick() }, dimensions =
          PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
      FragranceErrorAppInfoBanner(onClick = { onFragranceErrorBannerTallerClick() }, dimensions =
          PuraStatusInfoBannerDefaults.tallerBannerDimensions())
    })
  }) as Function2<Composer, Int, Unit>

  /**
   * Handlers are declared public, but inside an internal object they are visible only within this
   * module. Each returns at once without reading or changing anything, so calling them repeatedly
   * or in any order has no effect.
   */
  public fun onConnectionTimedOutAppBannerClick() {
  }

  public fun onConnectionTimedOutAppBannerTallerClick() {
  }

  public fun onUnknownFragranceBannerClick() {
  }

  public fun onUnknownFragranceBannerTallerClick() {
  }

  public fun onFragranceErrorBannerClick() {
  }

  public fun onFragranceErrorBannerTallerClick() {
  }

  /**
   * Used by the first resource-text pair. Their InfoBar naming separates them from
   * onUnknownFragranceBannerClick, even though both pairs show the same banner content.
   */
  public fun onUnknownFragranceInfoBarClick() {
  }

  public fun onUnknownFragranceInfoBarTallerClick() {
  }

  /**
   * Called from the hand-built timed-out banner. The dedicated ConnectionTimedOutAppInfoBanner
   * pair uses onConnectionTimedOutAppBannerClick instead.
   */
  public fun onReconnectClick() {
  }

  public fun onReconnectTallerClick() {
  }

  /**
   * Receives clicks from the literal-text wrapping sample, one handler for each size.
   */
  public fun onBannerExampleClick() {
  }

  public fun onBannerExampleTallerClick() {
  }

  /**
   * Passed as onOpenGlobalPopup, not onClick, to the low fragrance banner pair.
   */
  public fun onLowFragranceBannerClick() {
  }

  public fun onLowFragranceBannerTallerClick() {
  }

  public fun onDiffuserOfflineBannerClick() {
  }

  public fun onDiffuserOfflineBannerTallerClick() {
  }

  /**
   * Used by the UnknownFragranceAppInfoBanner pair. They are distinct from the handlers of the two
   * generic banner pairs that show the same unknown fragrance text.
   */
  public fun onUnknownFragranceAppBannerClick() {
  }

  public fun onUnknownFragranceAppBannerTallerClick() {
  }
}
