/*
 * Holds Compose previews of TopNavigationContent: a custom styled text action, the plain and
 * dropdown text actions with and without a title, and a title with no action.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.theme.SemanticColors
import com.daldevio.designsystem.theme.Typography
import com.daldevio.designsystem.theme.Weight

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TopNavigationContentCustomActionPreview() {
    // Wrapped in PuraTheme so the bar reads the same theme values it uses in the app.
    PuraTheme {
        // The Text action is given its own composable here, which sets the colour and the semibold
        // bodyL style itself instead of passing a plain string.
        TopNavigationContent(
            title = "Title",
            action = {
                TopNavigationAction.Text(content = {
                    Text(
                        text = "저장",
                        color = SemanticColors.textPrimary,
                        style = Typography.bodyL.copy(fontWeight = Weight.semibold)
                    )
                })
            }
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TopNavigationBarWithTextButtonsPreview() {
    PuraTheme {
        // Column stacks all four variants so they render together in one preview for side-by-side
        // comparison.
        Column {
            // Plain text action with a title, for comparison with the dropdown variant right below
            // it.
            TopNavigationContent(
                title = "Title",
                action = { TopNavigationAction.Text("저장") }
            )
            // Same label and title as above, so the only difference is the dropdown form of the
            // action.
            TopNavigationContent(
                title = "Title",
                action = { TopNavigationAction.DropdownText("저장") }
            )
            // Title is omitted in these two so the action-only layout of each variant is shown.
            TopNavigationContent(
                action = { TopNavigationAction.Text("저장") }
            )
            TopNavigationContent(
                action = { TopNavigationAction.DropdownText("저장") }
            )
        }
    }
}

/**
 * The simplest case: a title and no action at all.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TopNavigationContentPreview() {
    PuraTheme {
        TopNavigationContent(
            title = "Title"
        )
    }
}
