/*
 * Shows a dialog with a scan action and a close action, and reports the choice through the
 * fragment result API under the request key from its arguments. onCreateView must run first,
 * because it reads the required arguments, stores the request key and builds the content. Scanning
 * posts ScanFragrance with the device id and bay type. The close button and a cancel both post
 * Dismissed, and each path ends with the dialog dismissed.
 */
package com.daldevio.devicesetup.unknownfragrance.dialogfragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.daldevio.base.entities.DeviceBayType
import com.daldevio.base.entities.DiffuserBayType
import unnamed.AppTheme
import unnamed.UnknownFragranceDialogContent
import unnamed.setDialogWidthPercent

class UnknownFragranceDialogFragment : DialogFragment() {

    /**
     * Set in onCreateView. Reading it before then, for example from onCancel, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestKey: String

    override fun onStart() {
        super.onStart()

        setDialogWidthPercent(90)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Clears the window's default background so only the composed content is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // API 33 and above use the typed lookup, while older versions cast the untyped result. A
        // missing or wrongly typed argument gives null, and the !! then throws.
        val args: UnknownFragranceDialogArgs = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireArguments().getParcelable(ARGUMENT_KEY, UnknownFragranceDialogArgs::class.java)
            } else {
                requireArguments().getParcelable<Parcelable>(ARGUMENT_KEY) as? UnknownFragranceDialogArgs
            }
        )!!

        requestKey = args.requestKey

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AppTheme {
                    UnknownFragranceDialogContent(
                        string = null,
                        bayType = DiffuserBayType.fromBayIndex(args.bayType.bayIndex),
                        onScanFragranceCodeClick = {
                            deliverScanResult(args.deviceId, args.bayType)
                        },
                        onCloseClick = {
                            this@UnknownFragranceDialogFragment.setFragmentResult(
                                requestKey,
                                bundleOf(
                                    UNKNOWN_FRAGRANCE_DIALOG_RESULT to UnknownFragranceDialogResult.Dismissed
                                )
                            )

                            dismiss()
                        }
                    )
                }
            }
        }
    }

    /**
     * Runs on back press or an outside tap. dismiss() does not call onCancel, so the close
     * button's Dismissed result is not sent twice.
     */
    override fun onCancel(dialog: DialogInterface) {
        setFragmentResult(
            requestKey,
            bundleOf(
                UNKNOWN_FRAGRANCE_DIALOG_RESULT to UnknownFragranceDialogResult.Dismissed
            )
        )

        super.onCancel(dialog)
    }

    /**
     * The result goes to the listener registered for requestKey on the parent fragment manager,
     * and the dialog is dismissed afterwards.
     */
    private fun deliverScanResult(deviceId: String, bayType: DeviceBayType) {
        setFragmentResult(
            requestKey,
            bundleOf(
                UNKNOWN_FRAGRANCE_DIALOG_RESULT to
                        UnknownFragranceDialogResult.ScanFragrance(deviceId, bayType)
            )
        )

        dismiss()
    }

    companion object {
        /**
         * Bundle key under which every result from this dialog is stored. Listeners read the
         * UnknownFragranceDialogResult from it.
         */
        const val UNKNOWN_FRAGRANCE_DIALOG_RESULT = "com.daldevio.android.result.unknown_fragrance_dialog"

        private const val ARGUMENT_KEY = "com.daldevio.android.key.bundle_args"

        fun newInstance(
            args: UnknownFragranceDialogArgs,
        ): UnknownFragranceDialogFragment =
            UnknownFragranceDialogFragment().apply {
                arguments = bundleOf(ARGUMENT_KEY to args)
            }
    }
}
