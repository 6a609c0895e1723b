/*
 * Shows a themed, focusable dropdown with one row per DropdownMenuItemData, in list order. On a
 * tap, onButtonTapped first gets a builder that turns a screen-viewed event and a property map
 * into a DefaultButtonTappedEvent labelled with the row text. The row's onClick runs next, and
 * onDismiss runs last.
 */
package com.daldevio.designsystem.components.dropdownmenu

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.window.PopupProperties

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.designsystem.theme.PuraTheme

/**
 * If onButtonTapped is null, a tap skips analytics but still runs the row action and dismisses the
 * menu.
 */
@Composable
fun PuraDropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    menuItems: List<DropdownMenuItemData>,
    onButtonTapped: ((((DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent)) -> Unit)? = null
) {
    // onDismiss serves both as the outside-dismiss handler and as the final step of every row tap.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true),
        shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge),
        containerColor = PuraTheme.colors.background,
        shadowElevation = PuraTheme.globalDimens.elevation4,
    ) {
        // Disabled rows use the primary text color at 0.6 alpha and get enabled = false, so
        // tapping them does nothing.
        menuItems.forEach { data ->
            val textColorState = if (data.enabled) PuraTheme.colors.textPrimary else PuraTheme.colors.textPrimary.copy(alpha = 0.6f)
            // Row text that does not fit ends in an ellipsis.
            DropdownMenuItem(
                text = {
                    Text(
                        text = data.text,
                        style = PuraTheme.typography.body.copy(color = textColorState),
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                onClick = {
                    onButtonTapped?.invoke { e, properties ->
                        DefaultButtonTappedEvent(
                            e,
                            data.text,
                            properties,
                        )
                    }
                    data.onClick()
                    onDismiss()
                },
                enabled = data.enabled,
            )
        }
    }
}
