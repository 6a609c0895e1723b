/*
 * Holds composable lambdas: the label content for a sign-out button and for a cancel button, and
 * two dialog bodies that render SettingsContent and SignOutConfirmationDialog with empty
 * callbacks.
 */
package unnamed

import androidx.compose.runtime.Composable

internal object SettingsDialogLambdas{
    /**
     * Uses title typography, recoloured with the theme's content colour.
     */
    val signOutButtonLambda: @Composable FilledButtonScope.()->Unit={
        TextLabel(
            text=localizedString(R.string.dialog_sign_out_title),
            style=AppTheme.typography().titleStyle().copy(
                    color=AppTheme.colorScheme().contentColor()
            )
        )
    }
    val cancelButtonLambda: @Composable FilledButtonScope.()->Unit={
        ButtonText(localizedString(com.daldevio.base.R.string.global_cancel))
    }
    val dialogLambda: @Composable ()->Unit={
        SettingsContent(UserInfoViewModel(),{},true,true,true,{})
    }
    val dialogLambdaAlt: @Composable ()->Unit={
        SignOutConfirmationDialog({},{})
    }
}
