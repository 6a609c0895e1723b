/*
 * Shows an alert built from the enable-Wi-Fi title and message strings, with a single OK button
 * whose only effect is to close it; callers create it through newInstance.
 */
package com.daldevio.homeonboarding.regularsetup.connectdevice

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.daldevio.base.R
import androidx.appcompat.app.AlertDialog

class EnableInternetConnectionDialog : DialogFragment() {

    // Create the new Instance to call and show the dialog from a calling Fragment, Activity
    companion object {
        fun newInstance(): EnableInternetConnectionDialog {
            return EnableInternetConnectionDialog()
        }

        /**
         * Its parameters match DialogInterface.OnClickListener, so it can be passed as a method
         * reference. The buttonId is ignored, so a tap on any button just dismisses the dialog.
         */
        fun dismissDialog(
            dialog: DialogInterface,
            buttonId: Int
        ) {
            dialog.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_enable_wifi_title)
            .setMessage(R.string.dialog_enable_wifi_message)
            .setPositiveButton(R.string.global_okay, ::dismissDialog)
            .create()
    }
}
