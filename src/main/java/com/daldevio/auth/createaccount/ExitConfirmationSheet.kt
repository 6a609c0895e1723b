package com.daldevio.auth.createaccount

import android.content.Context
import com.daldevio.auth.common.InfoBottomSheetFactory
import com.daldevio.auth.common.InfoBottomSheetType
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.auth.R

/** Asks before leaving account creation; confirming leaves, dismissing stays. */
fun InfoBottomSheetFactory.exitConfirmationSheet(context: Context, onConfirm: () -> Unit, onDismiss: () -> Unit) =
    InfoBottomSheetType.InfoSheet(
        title = context.getString(R.string.create_account_exit_confirmation_title),
        body = context.getString(R.string.create_account_exit_confirmation_message),
        primaryButtonDetails = ButtonDetails(context.getString(R.string.global_leave), onConfirm),
        secondaryButtonDetails = cancelButton(context, onDismiss)
    )
