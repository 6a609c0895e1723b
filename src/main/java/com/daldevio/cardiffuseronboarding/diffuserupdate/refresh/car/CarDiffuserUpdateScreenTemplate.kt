/*
 * Builds the shared Compose layout for the car diffuser update screens. Callers pass the diffuser
 * model, an optional back action and two composable slots, one for the update-state icon and one
 * for the bottom content. A scaffold sets the background and window insets. A column then stacks
 * the top bar, a weighted middle section and a bottom section, so the icon and car image take
 * whatever height the bottom section leaves.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.car

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.onboardingTopBarModifier

import unnamed.CarImageComponent

/**
 * Passing a null onBack lets the screen show no back action, and a spacer of button height keeps
 * the rest of the content at the same vertical position.
 */
@Composable
fun CarDiffuserUpdateScreenTemplate(
    diffuserModel: DiffuserModel,
    onBack: (() -> Unit)?,
    updateStateIcon: @Composable () -> Unit,
    bottomSection: @Composable () -> Unit,
) {
    // The content insets join the keyboard insets with the safe-drawing insets, so the content
    // padding clears system bars, cutouts and the on-screen keyboard.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(
            WindowInsets.ime
        ),
        bottomBar = {},
        containerColor = PuraTheme.colors.background,
        contentWindowInsets = WindowInsets.ime.union(
            WindowInsets.safeDrawing
        ),
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
        ) {
            TopNavigationBar(
                modifier = Modifier.onboardingTopBarModifier(),
                onBackClick = onBack,
                null,
            )
            // Keeps the layout aligned when no back button is shown
            if (onBack == null) Spacer(modifier = Modifier.height(PuraTheme.globalDimens.topNavigationBarButtonSize))
            // With weight 1f, this section is measured after the unweighted children and gets
            // whatever height they leave over.
            IconAndDiffuserSectionTemplate(
                modifier = Modifier.weight(1f),
                model = diffuserModel,
                updateStateIcon = updateStateIcon,
            )
            // This section takes 35% of the height offered to it, and its content is pushed to the
            // bottom of that area.
            Column(
                modifier = Modifier
                    .fillMaxHeight(0.35f),
                verticalArrangement = Arrangement.Bottom,
            ) {
                bottomSection()
            }
        }
    }
}

/**
 * Stacks the update-state icon above the car image, centred horizontally and pushed to the bottom
 * of its area, so the image sits just above the bottom section.
 */
@Composable
private fun IconAndDiffuserSectionTemplate(
    modifier: Modifier = Modifier,
    model: DiffuserModel,
    updateStateIcon: @Composable () -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = PuraTheme.globalDimens.paddingLarge),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Narrows the icon and image to 55% of the width so they stay centred with margins on both
        // sides.
        Column(
            modifier = Modifier
                .fillMaxWidth(.55f)
                .padding(bottom = PuraTheme.globalDimens.paddingNormal),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            updateStateIcon()
            // The gap fills the height it is offered but is clamped between padding50 and
            // padding82, so it stays inside that range whatever the screen height.
            Spacer(
                modifier = Modifier
                    .heightIn(
                        PuraTheme.globalDimens.padding50,
                        PuraTheme.globalDimens.padding82
                    )
                    .fillMaxHeight()
            )
            Column {
                CarImageComponent(model)
            }
        }
    }
}
