/*
 * Keeps the needs-update screen's composable pieces as lambdas in an object, so each is built once
 * and the same instance is reused wherever it is passed. The icon lambda draws the status-update
 * drawable at the theme's 40 size. The two button lambdas take a RowScope receiver, so they can
 * only be called inside such a scope, and they only render label text. The content lambda fills
 * DiffuserNeedsUpdateContent with a fixed model and empty callbacks.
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
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

internal object DiffuserNeedsUpdateScreenSingletons {
    val progressIconLambda = @Composable {
        val wrappedModifier = Modifier.wrapContentSize()
        val iconSize = PuraTheme.globalDimens.progressBarSize40
        // wrapContentSize is applied before size, so the fixed size still holds when the parent
        // sets a larger minimum, and the icon is centred in the extra space.
        val iconModifier = wrappedModifier.size(iconSize)
        Icon(
            painter = painterResource(R.drawable.ic_status_update_larger),
            contentDescription = stringResource(R.string.cd_global_icon_suffix),
            modifier = iconModifier,
        )
    }

    val continueButtonLambda: @Composable RowScope.() -> Unit = {
        ButtonText(stringResource(R.string.global_continue))
    }

    val skipButtonLambda: @Composable RowScope.() -> Unit = {
        UnderlinedButtonTextNew(stringResource(R.string.skip_for_now))
    }

    // Sample content with no-op callbacks.
    val contentLambda = @Composable {
        val diffuserModel = DiffuserModel.PURA_CAR_PRO
        // The callbacks are passed by position, so their order must match the parameter order of
        // DiffuserNeedsUpdateContent.
        val onUpdateClick = {  }
        val onDismissClick = {  }
        val onSkipClick = {  }
        DiffuserNeedsUpdateContent(
            diffuserModel,
            onUpdateClick,
            onDismissClick,
            onSkipClick,
        )
    }
}
