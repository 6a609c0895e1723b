/*
 * Shows the ambient mode setup step as a bottom sheet that uses the same AwayHomeSetupViewModel
 * instance as its parent fragment. onCreateView inflates the binding and logs the screen event.
 * onViewCreated then configures the sheet behaviour, which only works once the inflated root sits
 * inside the sheet container.
 */
package com.daldevio.devicesetup.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.daldevio.base.analytics.AmbientModeScreenEvent
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.dpToPx
import com.daldevio.baseui.dialog.BaseBottomSheetDialogDatabindingFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import unnamed.AwayHomeSetupViewModel
import unnamed.ViewAwayModeAmbientSetupDialogLayoutBinding
import unnamed.getNavigationBarHeight
import unnamed.setBottomPadding

class AmbientModeBottomSheetDialog :
    BaseBottomSheetDialogDatabindingFragment<AwayHomeSetupViewModel>() {

    /**
     * Scoped to the parent fragment, so the sheet and the parent share one state; the parameter
     * uses !!, so creating the view model throws when no user is signed in.
     */
    override val viewModel: AwayHomeSetupViewModel by viewModel(
        ownerProducer = { requireParentFragment() },
        parameters = { parametersOf(UserManager.signedInUser?.n2()!!) }
    )

    private lateinit var binding: ViewAwayModeAmbientSetupDialogLayoutBinding

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>


    companion object Factory {

        fun create(): AmbientModeBottomSheetDialog {
            return AmbientModeBottomSheetDialog()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with the activity's inflater and with no parent, and the returned root is
        // attached to the dialog afterwards.
        binding = ViewAwayModeAmbientSetupDialogLayoutBinding.inflate(requireActivity().layoutInflater)
        binding.viewModel = viewModel
        viewModel.logScreenEvent(AmbientModeScreenEvent())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureBottomSheet()
    }

    private fun configureBottomSheet() {
        // The root has the sheet container as its parent only after it is attached, which is why
        // this runs from onViewCreated and not from onCreateView.
        val bottomSheet = binding.root.parent as View

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.apply {
            isDraggable = true
            isHideable = true
            // The 300 dp peek height is converted to pixels, because peekHeight takes pixels.
            peekHeight = dpToPx(300)
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            // Padding is added only on expansion so the content clears the
                            // navigation bar, and other states leave earlier padding in place.
                            bottomSheet.setBottomPadding(
                                requireContext().getNavigationBarHeight(bottomSheet)
                            )
                        }
                        else -> Unit
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }
}
