/*
 * Turns events from a BaseViewModel into UI: info events become a long toast, title messages
 * become an alert with an optional title and one confirm button, and error-dialog events become an
 * alert with an optional link button and a dismiss button. Each dialog's visibility is local state
 * rebuilt whenever its LiveData emits a new event object, so dismissing hides the dialog until the
 * next emission.
 */
package unnamed

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.daldevio.base.entities.RestErrorDialogInfo

@Composable
fun ViewModelMessageHandler(viewModel: BaseViewModel) {

    // rememberUpdatedState lets the toast effect and the link click handler use the current
    // context without restarting the effect.
    val context by rememberUpdatedState(LocalContext.current)
    // observeAsState(null) yields null until the LiveData first emits, so every use below checks
    // for null or relies on the shown flags.
    val stateInfo = viewModel.mediatorLive.observeAsState(null)
    val stateMessage = viewModel.titleMessages.observeAsState(null)
    val osError = viewModel.errorDialogLive.observeAsState(null)

    // A new, unconsumed event reopens the corresponding dialog
    val messageShown = remember(stateMessage.value) { mutableStateOf(stateMessage.value?.isConsumed() == false) }
    val errorDialogShown = remember(osError.value) { mutableStateOf(osError.value?.isConsumed() == false) }

    // Keyed on the event object, so the toast shows once per new emission and not on every
    // recomposition.
    LaunchedEffect(stateInfo.value) {
        if (stateInfo.value?.isConsumed() == false) {

            val msg = stateInfo.value?.content

            // An unconsumed event with null content shows no toast.
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    val color = AppTheme.colors.m()
    val oLayerColor = AppTheme.colors.l()
    // Copying the medium shape with a zero corner size gives both dialogs square corners.
    val rounded = MaterialThemeHolder.shapes.medium.copy(CornerSize(0.dp))

    if (messageShown.value) {

        // The flag is only true when the value is non-null and unconsumed, so the non-null
        // assertion holds while the dialog is shown.
        val msg = stateMessage.value!!
        // The content must be a Pair whose first item is an optional title and whose second item
        // is the body; content of any other type throws ClassCastException here.
        val content = msg.content!! as Pair<String?, String>

        AlertDialog(
            onDismissRequest = {
                messageShown.value = false
            },
            confirmButton = {
                AlertDialogButton(
                    onClick = {
                        messageShown.value = false
                    },
                    content = {
                        IconResources.confirmContent()
                    },
                )
            },
            title = content.first?.let {
                {
                    // When the pair's first item is null, the title slot is null and the dialog
                    // has no title.
                    Text(it, style = AppTheme.typography.title)
                }
            },
            text = {
                Text(content.second, style = AppTheme.typography.body)
            },
            shape = rounded,
            backgroundColor = color,
            contentColor = oLayerColor
        )

    }

    if (errorDialogShown.value) {

        val msg = osError.value!!
        // Holds for the same reason as the message dialog; the content must be a
        // RestErrorDialogInfo.
        val content = msg.content!! as RestErrorDialogInfo

        AlertDialog(
            onDismissRequest = {
                errorDialogShown.value = false
            },
            buttons = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The link button appears only when a url is present, and clicking it opens
                    // the url and then closes the dialog.
                    content.url?.let { url ->
                        AlertDialogButton(
                            onClick = {
                                BrowserLauncher.openUrl(
                                    url,
                                    context
                                )
                                errorDialogShown.value = false
                            },
                            content = {
                                IconResources.linkContent()
                            },
                        )
                    }
                    // The weighted spacer takes the Column's leftover height, pushing the dismiss
                    // button to the bottom.
                    Spacer(modifier = Modifier.weight(1f))
                    AlertDialogButton(
                        onClick = {
                            errorDialogShown.value = false
                        },
                        content = {
                            IconResources.dismissContent()
                        },
                    )
                }
            },
            title = content.header?.let {
                {
                    // The header is a string resource id resolved here, while the body is passed
                    // to Text unchanged.
                    Text(
                        stringResource(it),
                        style = AppTheme.typography.title
                    )
                }
            },
            text = {
                Text(content.body, style = AppTheme.typography.body)
            },
            shape = rounded,
            backgroundColor = color,
            contentColor = oLayerColor
        )

    }

}
