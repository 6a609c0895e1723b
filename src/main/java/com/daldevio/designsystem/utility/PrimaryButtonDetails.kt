/*
 * Extends ButtonDetails with progress, type and padding options and forwards every IButtonDetails
 * member to buttonDetails by delegation; the paddings hold dimension resource ids.
 */
package com.daldevio.designsystem.utility

import com.daldevio.base.R

data class PrimaryButtonDetails(
    val showProgressIndicator: Boolean = false,
    val disableButtonOnProgress: Boolean = true,
    val buttonType: ButtonType = ButtonType.FILLED_BUTTON,
    val topPadding: Int = R.dimen.padding_32,
    val bottomPadding: Int = R.dimen.padding_80,
    val buttonDetails: ButtonDetails
) : IButtonDetails by buttonDetails
