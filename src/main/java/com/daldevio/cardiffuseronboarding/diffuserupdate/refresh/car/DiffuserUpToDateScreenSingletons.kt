/*
 * Keeps the up-to-date screen's composable pieces as single lambda instances in an object. The
 * check-mark icon is sized like the needs-update icon, wrapping its content and then taking the
 * theme's 40 size. The continue button lambda needs a RowScope receiver. The content lambda feeds
 * DiffuserUpToDateContent a fixed model and two empty callbacks.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.car

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

internal object DiffuserUpToDateScreenSingletons {
    val checkIconLambda = @Composable {
        val wrappedModifier = Modifier.wrapContentSize()
        val iconSize = PuraTheme.globalDimens.progressBarSize40
        // Putting wrapContentSize first lets the fixed size win over a larger minimum set by the
        // parent.
        val iconModifier = wrappedModifier.size(iconSize)
        Icon(
            painter = painterResource(R.drawable.ic_check_mark_filled),
            contentDescription = stringResource(R.string.cd_car_pro_check_mark_image),
            modifier = iconModifier,
        )
    }

    val continueButtonLambda: @Composable RowScope.() -> Unit = {
        ButtonText(stringResource(R.string.global_continue))
    }

    // Sample content with no-op callbacks.
    val contentLambda = @Composable {
        val diffuserModel = DiffuserModel.PURA_CAR_PRO
        // Passed by position, this callback and the next must stay in the order
        // DiffuserUpToDateContent declares them.
        val onContinueClick = {  }
        val onDoneClick = {  }
        DiffuserUpToDateContent(
            diffuserModel,
            onContinueClick,
            onDoneClick,
        )
    }
}
