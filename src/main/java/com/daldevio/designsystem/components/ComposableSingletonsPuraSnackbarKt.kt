/*
 * Keeps one composable lambda that draws the snackbar close icon, built once and stored in a
 * static field so the same instance is reused across compositions. The image, accessibility label
 * and size all come from resources, so they are read from the current context each time the icon
 * composes.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

import com.daldevio.base.R

internal object ComposableSingletonsPuraSnackbarKt {
    @JvmField
    val closeIconLambda = composableLambdaInstance(
        key = 440919224,
        tracked = false,
        block = @Composable {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_close),
                    contentDescription = stringResource( id = R.string.cd_global_btn_close),
                    modifier = Modifier.size(size = dimensionResource( id = R.dimen.pura_snackbar_icon_size)),
                )
            }
    )
}
