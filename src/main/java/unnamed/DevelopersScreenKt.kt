/*
 * Shows a developer options screen whose switch rows are driven by state flows. DevelopersScreen
 * collects three flows from the view model and one from the remote feature flags. It folds them
 * into OptionsItemState values and passes them to DeveloperOptionsContent, which draws a row only
 * when that row's isEnabled is true. Taps travel back through onItemClick to the view model's
 * update methods, so the screen keeps no toggle state of its own and only redraws when a flow
 * emits. Back presses are forwarded as SystemNavigationCommand.NavigateBack.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.android.R
import com.daldevio.base.utility.EMPTY
import com.daldevio.designsystem.components.PuraSwitch
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import org.koin.androidx.compose.koinViewModel
import com.daldevio.android.settings.developer.DevelopersViewModel
import com.daldevio.android.settings.developer.DevelopersViewModel.ConfigSource
import com.daldevio.base.featureflags.FeatureFlags

/**
 * Stateless layout: every value and callback comes from the caller, so it can be previewed or
 * tested without a view model.
 */
@Composable
private fun DeveloperOptionsContent(onBack: () -> Unit, autoPairingItem: OptionsItemState, analyticsItem: OptionsItemState, flagSource: ConfigSource, modifier: Modifier = Modifier) {
    // ConfigSource.NONE maps to an empty string, so the caption Text under the analytics description
    // still renders, just with no text.
    val analyticsItemDescription = when (flagSource) {
        // The when is an expression assigned to a val, so it must cover every ConfigSource; adding
        // a new source means adding a branch here.
        ConfigSource.LOCAL -> stringResource(R.string.developers_screen_analytics_item_shared_preferences)
        ConfigSource.REMOTE -> stringResource(R.string.developers_screen_analytics_item_feature_flag)
        ConfigSource.NONE -> String.EMPTY
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopNavigationBar(
            onBackClick = onBack,
            title = stringResource(R.string.developers_screen_title)
        )

        // The gap comes before the first row, so it is present even when no row is shown.
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))

        // A disabled item is left out of the tree entirely rather than drawn greyed out.
        if (autoPairingItem.isEnabled) {
            DeveloperOptionsItemWithSwitch(
                title = stringResource(R.string.developers_screen_auto_pairing_item_title),
                onClick = autoPairingItem.onItemClick,
                checked = autoPairingItem.isChecked,
            )
        }

        if (analyticsItem.isEnabled) {
            DeveloperOptionsItemWithSwitch(
                title = stringResource(R.string.developers_screen_analytics_item_title),
                onClick = analyticsItem.onItemClick,
                checked = analyticsItem.isChecked,
                supportingContent = {
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The fixed description sits above the caption, so the caption reads as a
                        // second line under it.
                        Text(stringResource(R.string.developers_screen_analytics_item_description))

                        Text(
                            text = analyticsItemDescription,
                            style = PuraTheme.typography.caption
                        )
                    }
                },
            )
        }
    }
}

/**
 * Shared row builder: a title on the left, a switch on the right, and optional supporting content
 * and icon.
 */
@Composable
private fun DeveloperOptionsItemWithSwitch(
    title: String,
    onClick: () -> Unit,
    checked: Boolean,
    supportingContent: @Composable (() -> Unit)? = null,
    icon: Int? = null,
    iconDescription: String? = null
) {
    // Tapping the row and toggling the switch both call onClick, and the switch's new value is
    // ignored. The switch moves only when the caller passes a different checked value, so a click
    // handler that does not change state leaves it where it was.
    ListItem(modifier = Modifier
        .clickable(onClick = { onClick() })
        .padding(bottom = PuraTheme.globalDimens.paddingNormal),
        headlineContent = {
            Text(
                text = title
            )
        },
        supportingContent = supportingContent,
        trailingContent = {
            PuraSwitch(
                checked = checked,
                onCheckedChange = {
                    onClick()
                }
            )
        },
        leadingContent = {
            icon?.let {
                // leadingContent is always passed, but when icon is null the lambda emits nothing;
                // neither caller here sets an icon.
                Image(
                    imageVector = ImageVector.vectorResource(id = it),
                    contentDescription = iconDescription,
                )
            }
        },
        colors = ListItemDefaults.colors(containerColor = PuraTheme.colors.background))
}

/**
 * Entry point: the view model comes from Koin unless one is passed in, which lets callers supply
 * their own.
 */
@Composable
fun DevelopersScreen(
    onNavigationCommand: (NavigationCommand) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DevelopersViewModel = koinViewModel()
) {
    val analyticsOnScreenDebug by viewModel.isDisplayAnalyticsFeatureFlagEnabled.collectAsStateWithLifecycle()
    val flagSource by viewModel.configSource.collectAsStateWithLifecycle()
    // With an initial value of false, the auto-pairing row stays hidden until the remote flow
    // emits true.
    val remoteAutoPairingEnabled by FeatureFlags.Remote.isAutoPairingEnabled.collectAsStateWithLifecycle(false)
    val autoPairingLocallyEnabled by viewModel.isAutoPairingLocallyEnabled.collectAsStateWithLifecycle()
    // The flows are collected outside PuraTheme; only the drawing that reads theme values sits
    // inside it.
    PuraTheme {
        // fillMaxWidth is applied before the caller's modifier, so the caller's modifiers come
        // after it in the chain; the Scaffold's content padding is applied to the content column
        // below.
        Scaffold(
            modifier = Modifier
                .fillMaxWidth()
                .then(modifier),
            containerColor = PuraTheme.colors.background
        ) { contentPadding ->
            DeveloperOptionsContent(
                onBack = { onNavigationCommand.invoke(SystemNavigationCommand.NavigateBack) },
                autoPairingItem = OptionsItemState(
                    isEnabled = remoteAutoPairingEnabled,
                    isChecked = autoPairingLocallyEnabled,
                    onItemClick = { viewModel.updateIsAutoPairingLocallyEnabled() },
                ),
                analyticsItem = OptionsItemState(
                    isEnabled = false,
                    isChecked = analyticsOnScreenDebug,
                    onItemClick = { viewModel.updateAnalyticsDebug() },
                ),
                flagSource = flagSource,
                modifier = Modifier.fillMaxWidth().padding(contentPadding)
            )
        }
    }
}
