/*
 * Shows the sign-in prompt followed by its link text, with only the link part tappable, and a tap
 * calls logEvent.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.TextWithClickableSubstring
import com.daldevio.auth.R

/** "Already have an account? Sign in", the sign-in part tappable. */
@Composable
fun SignInRedirect(logEvent: () -> Unit, modifier: Modifier = Modifier) {
    // Read once and used both in the full text and as the clickable substring, so the two always
    // match.
    val link = stringResource(R.string.create_account_email_new_user_sign_in_option_link)
    TextWithClickableSubstring(
        text = stringResource(R.string.create_account_email_new_user_sign_in_option) + " " + link,
        clickableSubstring = link,
        modifier = modifier,
        onClick = logEvent
    )
}
