/*
 * Shows a dialog asking the user to enable Bluetooth and reports the choice back by key. The
 * request key travels in the arguments and is read when the dialog is built. Pressing the positive
 * button posts an empty result under that key through FragmentResultUtils before dismissing, while
 * cancel only dismisses.
 */
package com.daldevio.homeonboarding.regularsetup.connectdevice

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.daldevio.base.R
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import unnamed.FragmentResultUtils

class EnableBluetoothDialog : DialogFragment() {

    companion object {
        fun newInstance(requestKey: String): EnableBluetoothDialog {
            val dialog = EnableBluetoothDialog()
            // Keeping the key in arguments lets it survive fragment recreation, where a
            // constructor field would be lost.
            dialog.arguments = bundleOf("com.daldevio.android.extra.request_key" to requestKey)
            return dialog
        }
    }

    /**
     * Stays null when no key argument was given, so the positive button then just dismisses.
     */
    private var requestKey: String? = null

    /**
     * Creates a dialog that asks the user to enable Bluetooth.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Process arguments if they exist.
        requestKey = arguments?.getString("com.daldevio.android.extra.request_key")

        // Build the dialog.
        val alertDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_enable_bluetooth_title)
            .setMessage(R.string.dialog_enable_bluetooth_message)
            .setPositiveButton(R.string.global_enable) { dialog, _ ->
                // Set the result on the fragment.
                requestKey?.let { key ->
                    val bundle = Bundle.EMPTY
                    // The bundle carries no data, so only the arrival of a result under this key
                    // tells the listener the user agreed.
                    FragmentResultUtils.setResult(this, key, bundle)
                }

                // Close the dialog.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.global_cancel) { dialog, _ ->
                // Close the dialog.
                dialog.dismiss()
            }
            .create()

        return alertDialog
    }
}
