/*
 * Builds three Compose screens for the away-mode location permission flow: a first rationale, a
 * second rationale that sends the user to system settings, and a screen for when the permission is
 * disabled. Each screen creates an analytics screen event on every composition and hands it to
 * AnalyticsScreenLog with the current lifecycle owner. Each screen passes that same object into
 * the tap events it sends through onLogEvent before calling the caller's callback. Private helpers
 * pick strings, string arrays and drawables by Build.VERSION.SDK_INT and run text through
 * parseBoldTags to get an AnnotatedString. The only state held here is the second rationale's
 * scroll position and the fades derived from it.
 */
package unnamed

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.base.analytics.AllowPermissionTapped
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.LocationPermissionScreenEvent
import com.daldevio.base.analytics.LocationPermissionUpdateSettingsScreen
import com.daldevio.base.analytics.UpdatePermissionInSettingsTapped
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.fadingVerticalEdge

/**
 * Picks the rationale body by API level, testing the highest level first because each branch is a
 * >= check. For example, API 31 satisfies all three conditions, so only the S-first order reaches
 * the android_12 text. Anything below Q falls to the android_9 text.
 */
@Composable
private fun getRationaleBodyText(): AnnotatedString {

  val bodyClue =
      when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            R.string.away_mode_location_permission_rationale_permission_android_12
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
            R.string.away_mode_location_permission_rationale_permission_android_11
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
            R.string.away_mode_location_permission_rationale_permission_android_10
        else -> R.string.away_mode_location_permission_rationale_permission_android_9
      }
  val body =
      stringResource(bodyClue).parseBoldTags()
  return body
}

/**
 * Uses the same three thresholds as getRationaleBodyText, so the label matches the body shown on
 * the same device. Both rationale screens call it for their primary button.
 */
@Composable
private fun getRationalePrimaryButtonText(): String =
    when {
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
          stringResource(
              R.string
                  .away_mode_location_permission_rationale_permission_android_12_btn)
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
          stringResource(
              R.string
                  .away_mode_location_permission_rationale_permission_android_11_btn)
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
          stringResource(
              R.string
                  .away_mode_location_permission_rationale_permission_android_10_btn)
      else ->
          stringResource(
              R.string
                  .away_mode_location_permission_rationale_permission_android_9_btn)
    }

/**
 * Appends the intro string as plain text, then each step from the array after parseBoldTags, each
 * followed by a newline, so the result always ends with a newline. An empty array yields only the
 * intro plus one newline.
 */
@Composable
private fun getDisabledBodyText(): AnnotatedString {

  val builder = AnnotatedString.Builder()

  val bodyClue = R.string.away_mode_location_permission_disabled_body
  builder.append(stringResource(bodyClue))
  builder.append("\n")

  // Only two thresholds here, so API 30 devices get the android_10 steps, unlike the rationale
  // body, which has a separate R branch.
  val stepsClue =
      when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            R.array.away_mode_location_permission_disabled_steps_android_12
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
            R.array.away_mode_location_permission_disabled_steps_android_10
        else -> R.array.away_mode_location_permission_disabled_steps_android_9
      }
  val steps = stringArrayResource(stepsClue)
  for (step in steps) {
    builder.append(step.parseBoldTags())
    builder.append("\n")
  }

  return builder.toAnnotatedString()
}

/**
 * Has just one threshold: every level below S, including API 29 and 30 and anything older, gets
 * the android_10_11 body.
 */
@Composable
private fun getRationale2BodyText(): AnnotatedString {

  val bodyClue =
      when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            R.string.away_mode_location_permission_rationale2_body_android_12
        else -> R.string.away_mode_location_permission_rationale2_body_android_10_11
      }
  val body =
      stringResource(bodyClue).parseBoldTags()
  return body
}

/**
 * The caller's modifier is chained after the built-in padding, so it applies to the area inside
 * that padding. The primary tap logs AllowPermissionTapped and the help link logs LearnMoreTapped,
 * each before its callback runs.
 */
@Composable
fun AwayModeLocationPermissionRationaleContent(
  onAllowPermissionClick: () -> Unit,
  onOpenHelpCenterClick: () -> Unit,
  onLogEvent: (AnalyticsEvent) -> Unit,
  modifier: Modifier = Modifier
) {
  // A new event object is built on each recomposition, and the tap lambdas below capture the
  // instance from the composition that created them.
  val screen = LocationPermissionScreenEvent(AnalyticsAppFlow.AWAY_MODE_V2)
  AnalyticsScreenLog(screen, LocalLifecycleOwner.current)
  Column(
    modifier =
      Modifier
        .fillMaxWidth()
        .padding(
          start = PuraTheme.globalDimens.paddingLarge,
          end = PuraTheme.globalDimens.paddingLarge,
          bottom = PuraTheme.globalDimens.paddingXlarge)
        .then(modifier),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start) {
      // Header
      Text(
        text = stringResource(
            R.string.away_mode_location_permission_rationale_header),
        style = PuraTheme.typography.headerMedium)

      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

      // Body text
      Box(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall))
            .background(colorResource(R.color.cream))
            .padding(PuraTheme.globalDimens.paddingNormal)) {
          // The box clips before painting the cream background, so the fill takes the rounded
          // corners, and it pads last, so the padding insets the text rather than the fill.
          Text(text = getRationaleBodyText(), style = PuraTheme.typography.bodyLarge)
        }
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

      // Filled button
      // The tap is logged before the callback runs. The same screen object is passed to both
      // button events, so they are attributed to the screen that was logged.
      FilledButton(
        onClick = {
          onLogEvent(AllowPermissionTapped(screen))
          onAllowPermissionClick()
        },
      ) {
        Text(text = getRationalePrimaryButtonText())
      }

      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

      // Text button for help center link
      TextButton(
        onClick = {
          onLogEvent(LearnMoreTapped(screen))
          onOpenHelpCenterClick()
        },
      ) {
        Text(
          text = stringResource(
              R.string.permissions_see_how_your_data_is_used_and_managed))
      }
    }
}

/**
 * Unlike the other screens, the outer column has no horizontal padding, so the image spans the
 * full width. The text column and buttons sit below it.
 */
@Composable
fun AwayModeLocationPermissionRationale2Content(
  onUpdateSettingsClick: () -> Unit,
  onOpenHelpCenterClick: () -> Unit,
  onLogEvent: (AnalyticsEvent) -> Unit,
  modifier: Modifier = Modifier
) {
  // Uses the same event type as AwayModeLocationPermissionDisabledContent, so taps on both screens
  // are logged against that screen type.
  val screen = LocationPermissionUpdateSettingsScreen(AnalyticsAppFlow.AWAY_MODE_V2)
  AnalyticsScreenLog(screen, LocalLifecycleOwner.current)
  // The scroll state is shared by the scrolling text column and the two fade values derived from
  // it.
  val scrollState = rememberScrollState()

  // Fade at the top once scrolled, and at the bottom while more content remains below
  val topFade by
      remember { derivedStateOf { if (scrollState.value > 0) 0.05f else 0f } }
  // This applies whenever the end has not been reached, at rest or while scrolling.
  val bottomFade by remember {
    // derivedStateOf makes readers recompose only when the chosen value flips, not on every
    // scrolled pixel. When the text fits, maxValue is 0, so 0 < 0 is false and bottomFade is 1.0f
    // while topFade stays 0f. When maxValue is 200 and value is 50, the values are 0.95f and
    // 0.05f.
    derivedStateOf {
      if (scrollState.value < scrollState.maxValue) {
        0.95f
      } else {
        1.0f
      }
    }
  }
  Column(
    modifier = Modifier.fillMaxWidth().then(modifier),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start) {
      // The image uses R and S thresholds, so API 29 and anything older show the settings_10
      // image.
      val imageResource =
          when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                R.drawable.location_permission_settings_12
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                R.drawable.location_permission_settings_11
            else -> R.drawable.location_permission_settings_10
          }

      val contentDescription =
          stringResource(R.string.cd_location_permission_location_img)
      val imageContent =
          painterResource(imageResource)
      Image(
        painter = imageContent,
        contentDescription = contentDescription,
        modifier = Modifier.fillMaxWidth(),
        contentScale = ContentScale.FillWidth)

      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

      // The fade is chained ahead of verticalScroll, so it acts on the visible viewport rather
      // than on the scrolled content. weight(1f, fill = false) lets this column shrink to its
      // content but cap at the leftover height, where it scrolls, keeping the buttons below on
      // screen.
      Column(
        modifier =
          Modifier
            .fadingVerticalEdge(topFade, bottomFade)
            .verticalScroll(scrollState)
            .weight(1f, fill = false)
            .fillMaxWidth()
            .padding(start = PuraTheme.globalDimens.paddingLarge, end = PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
          Text(
            text =
                stringResource(
                    R.string.away_mode_location_permission_rationale2_header),
            style = PuraTheme.typography.headerMedium)

          Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

          Text(text = getRationale2BodyText(), style = PuraTheme.typography.bodyLarge)
        }

      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

      FilledButton(
        onClick = {
          onLogEvent(UpdatePermissionInSettingsTapped(screen))
          onUpdateSettingsClick()
        },
      ) {
        // Shows the same SDK-dependent label as the first rationale's primary button, while the
        // tap here logs UpdatePermissionInSettingsTapped.
        Text(text = getRationalePrimaryButtonText())
      }

      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

      TextButton(
        onClick = {
          onLogEvent(LearnMoreTapped(screen))
          onOpenHelpCenterClick()
        },
      ) {
        Text(
          text = stringResource(
              R.string.permissions_see_how_your_data_is_used_and_managed))
      }

      // The outer column has no bottom padding, so this spacer supplies the bottom gap that the
      // other two screens get from paddingXlarge padding.
      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXlarge))
    }
}

/**
 * Shows the disabled body as one text block with no background box. The primary button logs
 * UpdatePermissionInSettingsTapped and then calls onGoToSettingsClick.
 */
@Composable
fun AwayModeLocationPermissionDisabledContent(
  onGoToSettingsClick: () -> Unit,
  onOpenHelpCenterClick: () -> Unit,
  onLogEvent: (AnalyticsEvent) -> Unit,
  modifier: Modifier = Modifier
) {
  val screen = LocationPermissionUpdateSettingsScreen(AnalyticsAppFlow.AWAY_MODE_V2)
  AnalyticsScreenLog(screen, LocalLifecycleOwner.current)
  Column(
    modifier =
      Modifier
        .fillMaxWidth()
        .padding(
          start = PuraTheme.globalDimens.paddingLarge,
          end = PuraTheme.globalDimens.paddingLarge,
          bottom = PuraTheme.globalDimens.paddingXlarge)
        .then(modifier),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start) {
      // Header
      Text(
        text = stringResource(
            R.string.away_mode_location_permission_disabled_header),
        style = PuraTheme.typography.headerMedium)

      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

      // Body text
      Text(text = getDisabledBodyText(), style = PuraTheme.typography.bodyLarge)

      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

      FilledButton(
        onClick = {
          onLogEvent(UpdatePermissionInSettingsTapped(screen))
          onGoToSettingsClick()
        },
      ) {
        Text(text = stringResource(R.string.permissions_open_settings))
      }

      Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

      // Text button for help center link
      TextButton(
        onClick = {
          onLogEvent(LearnMoreTapped(screen))
          onOpenHelpCenterClick()
        }) {
          // The label differs from the rationale screens' help link, but the tap still logs the
          // same LearnMoreTapped event.
          Text(text = stringResource(R.string.permissions_learn_more))
        }
    }
}
