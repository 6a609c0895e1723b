/*
 * Dialog fragment that shows a Compose dialog about a newly detected fragrance. newInstance stores
 * the args in the arguments bundle, and onCreateView reads them back under the same key. It then
 * renders the title, subtitle and description, passing dismiss as the close action. onStart sets
 * the dialog width to 90 percent.
 */
package com.daldevio.baseui.dialog.smartvialdetection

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
import unnamed.AppTheme
import unnamed.NewFragranceDetectedArgs
import unnamed.NewFragranceDetectedDialog
import unnamed.setDialogWidthPercent

class NewFragranceDetectedDialogFragment : DialogFragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // A transparent window background means only the composed content is visible, not the default
    // dialog frame.
    dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

    val bundle = requireArguments()
    // The typed getParcelable overload is only available from API 33
    val parcelable = if (Build.VERSION.SDK_INT >= 33) {
      bundle.getParcelable("com.daldevio.android.key.bundle_args", NewFragranceDetectedArgs::class.java)
    } else {
      // On older APIs the untyped getter is used, and the safe cast gives null if the stored value
      // has another type.
      bundle.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? NewFragranceDetectedArgs
    }
    // Throws if the fragment was built without args under this key, so create it through
    // newInstance.
    val args = parcelable!!
    val title = args.title
    val subtitle = args.subtitle
    val description = args.description

    return ComposeView(requireContext()).apply {
      // Disposes the composition when the fragment's view tree lifecycle is destroyed.
      setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
      setContent {
        AppTheme {
          NewFragranceDetectedDialog(title, subtitle, description, this@NewFragranceDetectedDialogFragment::dismiss)
        }
      }
    }
  }

  override fun onStart() {
    super.onStart()
    setDialogWidthPercent(90)
  }

  companion object {
    fun newInstance(args: NewFragranceDetectedArgs) = NewFragranceDetectedDialogFragment().apply {
      arguments = bundleOf(
        "com.daldevio.android.key.bundle_args" to args
      )
    }
  }
}
