/*
 * Shows a device's details in a Compose dialog and lets the user copy them to the clipboard.
 * newInstance puts the device id and details into the fragment arguments. onCreateView hands those
 * arguments to the view model's restoreState before it builds any content, so every later read of
 * the details goes through the view model. Both the copy action and the content's finish callback
 * end in finish, which dismisses the dialog.
 */
package com.daldevio.devicesetup.diffuserdetails

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.daldevio.base.R
import com.daldevio.base.analytics.DiffuserInfoScreenEvent
import com.daldevio.baseui.dialog.BaseDialogDataBindingFragment
import kotlin.LazyThreadSafetyMode
import unnamed.AppTheme
import unnamed.DeviceDetails
import unnamed.DiffuserDetailsDialogContent
import unnamed.FragmentScopeProvider
import unnamed.SettingsViewModel
import unnamed.ViewModelResolver

internal class DeviceDetailsDialogFragment :
    BaseDialogDataBindingFragment<SettingsViewModel>() {

    // Resolved from this fragment's own view model store
    override val viewModel: SettingsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelResolver.resolveViewModel(
            SettingsViewModel::class,
            viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = FragmentScopeProvider.getScope(this),
            parameters = null,
        )
    }

    override fun finish() {
        dismiss()
    }

    companion object {
        fun newInstance(
            deviceId: String,
            detailsEntity: DeviceDetails,
        ): DeviceDetailsDialogFragment {
            val fragment = DeviceDetailsDialogFragment()
            val bundle = Bundle()
            // Whatever reads these arguments must use the same keys: a fixed literal for the id
            // and the simple class name for the details, so renaming DeviceDetails changes the
            // second key.
            bundle.putString("com.daldevio.android.extra.device_id", deviceId)
            bundle.putParcelable(DeviceDetails::class.java.simpleName, detailsEntity)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment must be created through newInstance. This call must run before getDeviceDetails
        // is read.
        viewModel.restoreState(requireArguments())
        viewModel.logScreenEvent(DiffuserInfoScreenEvent())

        val context = requireContext()

        val view = ComposeView(context)

        // The composition is disposed when the view tree's lifecycle is destroyed, so it does not
        // outlive the dialog's view.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        view.setContent {

            AppTheme {
                DiffuserDetailsDialogContent(
                    details = viewModel.getDeviceDetails(),
                    onCopyClick = this::onCopyClick,
                    onFinish = this::finish
                )
            }
        }
        return view
    }

    /**
     * The clip label is the title string. The text fills the clipboard format resource with five
     * values in this order: name, MAC, hardware version, firmware version and environment
     * abbreviation; that order must match the resource's placeholders.
     */
    private fun onCopyClick() {
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val details = viewModel.getDeviceDetails()
        val clip = ClipData.newPlainText(
            getString(R.string.device_info_title),
            getString(
                R.string.device_info_clipboard,
                viewModel.getDeviceName(),
                details.getFormattedMacAddress(),
                details.getHwVersion(),
                details.getFwVersion(),
                details.getOperatingEnv().abbreviation
            )
        )
        clipboard.setPrimaryClip(clip)
        showToast(getString(R.string.device_info_copied))
        // The dialog closes after a successful copy.
        finish()
    }

}
