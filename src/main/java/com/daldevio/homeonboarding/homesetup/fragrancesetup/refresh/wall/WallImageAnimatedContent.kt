/*
 * Draws a full-width diffuser front cover image from the home setup flow given at construction,
 * and is invoked as a composable inside an animated visibility scope.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.designsystem.components.DiffuserFrontCoverImage
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.frontCoverConfiguration

class WallImageAnimatedContent(
    private val flow: HomeSetupFlow
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope
    ) {
        DiffuserFrontCoverImage(
            modifier = Modifier.fillMaxWidth(),
            wallMountedConfiguration = wallMountedConfiguration
        )
    }

    /**
     * A getter with no backing field, so each read calls frontCoverConfiguration on the flow again
     * rather than caching a value.
     */
    private val wallMountedConfiguration
        get() = flow.frontCoverConfiguration()
}
