package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

import com.daldevio.base.R

/**
 * Close icon filling its container, used by the bottom sheet.
 */
internal val BottomSheetCloseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.ic_close),
        contentDescription = stringResource(R.string.cd_global_btn_close),
        modifier = Modifier.fillMaxSize(),
    )
}
