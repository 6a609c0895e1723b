/*
 * Wraps a ButtonDetails and adds a button type, defaulting to an outlined button, and a bottom
 * padding held as a dimension resource id. Each IButtonDetails property forwards to the wrapped
 * details.
 */
package com.daldevio.designsystem.utility

import androidx.compose.ui.text.TextStyle
import com.daldevio.base.R

data class SecondaryPrimaryButtonDetails(
    val buttonType: ButtonType = ButtonType.OUTLINED_BUTTON,
    val bottomPadding: Int = R.dimen.padding_80,
    private val buttonDetails: ButtonDetails
): IButtonDetails {
    /**
     * These getters read buttonDetails on every access rather than copying values.
     */
    override val action: () -> Unit
        get() = buttonDetails.action
    override val alpha: Float
        get() = buttonDetails.alpha
    override val contentDescription: String?
        get() = buttonDetails.contentDescription
    override val isEnabled: Boolean
        get() = buttonDetails.isEnabled
    override val text: String
        get() = buttonDetails.text
    override val textStyle: TextStyle?
        get() = buttonDetails.textStyle
}
