package unnamed

import androidx.compose.runtime.Composable

/**
 * Each lambda is made once and shared by every composition that uses it.
 */
object AddFragranceEducationComposables {

    /**
     * Label of the filled button.
     */
    val fillButtonContent: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(
            text = StringResources3.stringResource(R.string.add_fragrance_education_button_text),
        )
    }

    /**
     * Education actions with callbacks that do nothing.
     */
    val educationActionsContent: @Composable () -> Unit = {
        AddFragranceEducationActions(
            onDismiss = { /* no-op */ },
            onContinueClicked = { /* no-op */ },
        )
    }
}
