/*
 * Builds the buttons and one full sheet for the auth screens' info sheets. Each button builder
 * resolves a label from the shared string resources through the given context and pairs it with
 * the callback. signOutSheet assembles an InfoSheet from such buttons and tags it with the
 * AUTH_SESSION_END analytics type. Nothing is stored between calls, so the builders can be called
 * in any order.
 */
package com.daldevio.auth.common

import android.content.Context
import com.daldevio.base.analytics.ScreenEvents.AnalyticsInfoSheetType
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.base.R

/**
 * The buttons the auth screens' info sheets share, so each label reads the same on every sheet.
 */
object InfoBottomSheetFactory {

    /**
     * The primary button is the try-again button, so changing tryAgainButton changes both.
     */
    fun primaryButton(context: Context, onClick: () -> Unit) = tryAgainButton(context, onClick)

    fun tryAgainButton(context: Context, onClick: () -> Unit) =
        ButtonDetails(context.getString(R.string.global_try_again), onClick)

    fun retryButton(context: Context, onClick: () -> Unit) =
        ButtonDetails(context.getString(R.string.global_retry), onClick)

    fun singleButton(context: Context, onClick: () -> Unit) =
        ButtonDetails(context.getString(R.string.global_okay), onClick)

    fun dismissButton(context: Context, onClick: () -> Unit) =
        ButtonDetails(context.getString(R.string.global_dismiss), onClick)

    fun cancelButton(context: Context, onClick: () -> Unit) =
        ButtonDetails(context.getString(R.string.global_cancel), onClick)

    /**
     * The callback parameter here is named onClicked, not onClick, which matters for callers that
     * use named arguments.
     */
    fun closeButton(context: Context, onClicked: () -> Unit) =
        ButtonDetails(context.getString(R.string.global_close), onClicked)

    /**
     * Only this builder sets a content description; the others leave it to ButtonDetails' default.
     */
    fun contactSupportButton(context: Context, onClick: () -> Unit) =
        ButtonDetails(
            context.getString(R.string.global_contact_support),
            onClick,
            contentDescription = context.getString(R.string.cd_global_contact_support_button)
        )

    /** Asks before ending the signed-in session of an unfinished sign-up. */
    fun signOutSheet(context: Context, onContinue: () -> Unit, onCancel: () -> Unit) =
        InfoBottomSheetType.InfoSheet(
            title = context.getString(R.string.dialog_sign_out_title),
            body = context.getString(R.string.dialog_sign_out_message),
            primaryButtonDetails = ButtonDetails(context.getString(R.string.sign_out), onContinue),
            secondaryButtonDetails = cancelButton(context, onCancel),
            analyticsSheetType = AnalyticsInfoSheetType.AUTH_SESSION_END
        )
}
