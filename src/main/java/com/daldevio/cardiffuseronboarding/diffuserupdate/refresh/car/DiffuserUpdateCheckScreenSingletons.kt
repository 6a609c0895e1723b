/*
 * Keeps the update-check screen's composable pieces as lambdas that are created once. One lambda
 * wraps the bottom section, one draws a circular progress spinner, and one fills
 * DiffuserUpdateCheckContent with a fixed model and an empty cancel callback.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.car

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

internal object DiffuserUpdateCheckScreenSingletons {
    val bottomSectionLambda = @Composable { DiffuserCheckingUpdateBottomSection() }

    val progressLambda = @Composable {
        val progressColor = PuraTheme.colors.textPrimary
        // The thickness and the size below come from dimension resources, whereas the icons on the
        // other screens read their size from the theme.
        val strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium)
        CircularProgressIndicator(
            modifier = Modifier.size(dimensionResource(R.dimen.progress_bar_size_40)),
            color = progressColor,
            strokeWidth = strokeWidth,
        )
    }

    // Sample content with a no-op callback.
    val checkContentLambda = @Composable {
        val diffuserModel = DiffuserModel.PURA_CAR_PRO
        val onCancelClick = {  }
        DiffuserUpdateCheckContent(
            diffuserModel,
            onCancelClick,
        )
    }
}
