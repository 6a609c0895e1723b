/*
 * Turns one-shot events from a BaseViewModel into UI. toastMessage becomes a toast, dialogMessage
 * becomes a simple alert, and restErrorDialogInfo becomes an error dialog that can offer sharing.
 * Each LiveData is observed as Compose state that starts at null. Each dialog's visibility is
 * local state remembered against the current event, so a new event object reopens its dialog while
 * dismissing hides only the current one. Event content is read through contentIfNotHandled, and
 * only while the event reports it has not been handled.
 */
package com.daldevio.baseui.utility

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.daldevio.base.entities.RestErrorDialogInfo
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.designsystem.components.AlertDialogButton
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.DialogButtonContents
import unnamed.shareText

@Composable
fun ViewModelMessageHandler(viewModel: BaseViewModel) {
    // Wrapping the context in rememberUpdatedState lets the toast effect and the share click read
    // the latest context, even if it changes after they were created.
    val context: Context by rememberUpdatedState(LocalContext.current)

    // Each stream starts at null, so nothing is shown before its first emission.
    val toastEvent = viewModel.toastMessage.observeAsState(null)
    val dialogEvent = viewModel.dialogMessage.observeAsState(null)
    val restErrorDialogEvent = viewModel.restErrorDialogInfo.observeAsState(null)

    // A new unhandled event makes its dialog visible again
    val showDialog = remember(dialogEvent.value) {
        // A null or already handled event yields false. After dismissal the flag stays false until
        // a different event value replaces the key.
        mutableStateOf(dialogEvent.value?.hasBeenHandled == false)
    }

    val showRestErrorDialog = remember(restErrorDialogEvent.value) {
        mutableStateOf(restErrorDialogEvent.value?.hasBeenHandled == false)
    }

    // Keyed on the event object, so the effect runs again only when a new event arrives, not on
    // every recomposition.
    LaunchedEffect(toastEvent.value) {
        toastEvent.value?.let {
            if (!it.hasBeenHandled) {
                val message = it.contentIfNotHandled
                if (message != null) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    if (showDialog.value) {
        val alertMessage = remember(dialogEvent.value) {
            // Remembering against the event means contentIfNotHandled is read once per event
            // rather than on each recomposition. The content is expected to be a Pair of an
            // optional title and the message text.
            dialogEvent.value!!.contentIfNotHandled!! as Pair<String?, String>
        }
        val backgroundColor = PuraTheme.colors.surface
        val textColor = PuraTheme.colors.onSurface

        // Tapping outside the dialog and pressing confirm both just clear the flag.
        AlertDialog(onDismissRequest = {
            showDialog.value = false
        }, confirmButton = {
            AlertDialogButton(
                onClick = {
                    showDialog.value = false
                },
                content = DialogButtonContents.confirmButtonContent
            )
        },
            title = alertMessage.first?.let {
                {
                    Text(
                        text = it,
                        style = PuraTheme.typography.headerSmall
                    )
                }
            },
            text = {
                Text(
                    text = alertMessage.second,
                    style = PuraTheme.typography.body
                )
            },
            shape = MaterialTheme.shapes.medium.copy(CornerSize(0.dp)),
            backgroundColor = backgroundColor,
            contentColor = textColor
        )
    }

    if (showRestErrorDialog.value) {
        // Destructures into a title string resource id, the message text and optional text to
        // share.
        val (title, message, shareText) = remember(restErrorDialogEvent.value) {
            restErrorDialogEvent.value!!.contentIfNotHandled!! as RestErrorDialogInfo
        }

        val backgroundColor = PuraTheme.colors.surface
        val textColor = PuraTheme.colors.onSurface

        AlertDialog(onDismissRequest = {
            showRestErrorDialog.value = false
        }, buttons = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The share button appears only when share text exists; pressing it shares the
                // text, then closes the dialog.
                shareText?.let {
                    AlertDialogButton(
                        onClick = {
                            shareText(it, context)
                            showRestErrorDialog.value = false
                        },
                        content = DialogButtonContents.shareButtonContent,
                    )
                }

                // Weight 1 takes the leftover width, which pushes the dismiss button to the right
                // edge and keeps share at the left.
                Spacer(
                    modifier = Modifier.weight(
                        weight = 1f
                    )
                )

                AlertDialogButton(
                    onClick = {
                        showRestErrorDialog.value = false
                    },
                    content = DialogButtonContents.dismissButtonContent,
                )
            }
        },

            title = title?.let {
                {
                    // The title is a string resource id, resolved here inside composition.
                    Text(
                        text = stringResource(it),
                        style = PuraTheme.typography.headerSmall
                    )
                }
            },
            text = {
                Text(
                    text = message,
                    style = PuraTheme.typography.body
                )
            },
            shape = MaterialTheme.shapes.medium.copy(CornerSize(0.dp)),
            backgroundColor = backgroundColor,
            contentColor = textColor
        )
    }
}
