/*
 * Shows a dialog about a fragrance newly detected in a room, with the vial image, a title built
 * from the room name, the fragrance name, a close button and a filled button. Both buttons only
 * dismiss the dialog. Callers must create it through newInstance, which stores a parcelable
 * argument object under a fixed bundle key. onCreateView reads that object back with the same key
 * and feeds its three strings into a Compose tree. onStart then passes 90 to setWidthPercent once
 * the dialog window exists.
 */
package com.daldevio.android.roomslist.dialog

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toDrawable
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.daldevio.android.roomslist.R
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage
import unnamed.AppTheme
import unnamed.ButtonColor
import unnamed.CloseButton
import unnamed.PFilledButton
import unnamed.setWidthPercent

class NewFragranceDetectedDialog : DialogFragment() {

    companion object {

        /**
         * Use this factory rather than the bare constructor, because onCreateView calls
         * requireArguments, which throws when no arguments bundle was set. The key here must match
         * the key read in onCreateView exactly.
         */
        fun newInstance(args: NewFragranceDetectedDialogArgs): NewFragranceDetectedDialog {
            return NewFragranceDetectedDialog().apply {
                arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the default window background so only the rounded white Column is drawn, which
        // keeps its corners visible.
        dialog?.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        val bundle = requireArguments()
        // API 33 added the type-safe getParcelable overload, while older versions use the
        // deprecated untyped call plus a safe cast. In either branch, a missing or wrongly typed
        // value becomes null, and the trailing !! then throws a NullPointerException.
        val args = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable("com.daldevio.android.key.bundle_args", NewFragranceDetectedDialogArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? NewFragranceDetectedDialogArgs
        }!!
        val roomName = args.roomName
        val fragranceName = args.fragranceName
        val fragranceVialURL = args.fragranceVialURL
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed. This
            // follows the view rather than the fragment, so a recreated view gets a fresh
            // composition.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                color = colorResource(R.color.white),
                                shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius_large))
                            )
                            .padding(bottom = dimensionResource(R.dimen.padding_large)),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The Box stacks its children, so the close button drawn after the image
                        // overlays it instead of sitting below it.
                        Box(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // The lambda supplies the URL when the image loads, and
                            // ContentScale.Fit scales the whole vial into the available width
                            // without cropping.
                            GlideImage(
                                imageModel = { fragranceVialURL },
                                imageOptions = ImageOptions(contentScale = ContentScale.Fit)
                            )
                            // Aligned to the Box's top-end corner with extra top padding, so it
                            // sits over the image's upper right.
                            CloseButton(
                                modifier = Modifier
                                    .padding(top = dimensionResource(R.dimen.padding_large))
                                    .align(Alignment.TopEnd),
                                onClick = {
                                    dismiss()
                                }
                            )
                        }
                        Spacer(
                            modifier = Modifier.height(dimensionResource(R.dimen.padding_small))
                        )
                        // The title string resource takes roomName as its format argument, so the
                        // room appears inside the localized sentence.
                        Text(
                            modifier = Modifier.padding(
                                horizontal = dimensionResource(R.dimen.padding_large)
                            ),
                            text = stringResource(R.string.dialog_new_fragrance_detected_title, roomName),
                            style = MaterialTheme.typography.labelLarge,
                        )
                        Spacer(
                            modifier = Modifier.height(dimensionResource(R.dimen.padding_normal))
                        )
                        Text(
                            modifier = Modifier.padding(
                                horizontal = dimensionResource(R.dimen.padding_large)
                            ),
                            text = fragranceName,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Spacer(
                            modifier = Modifier.height(dimensionResource(R.dimen.padding_large))
                        )
                        // A tap only calls dismiss(), the same as the close button, so no choice
                        // is reported back to the caller.
                        PFilledButton(
                            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.padding_large)),
                            buttonColor = ButtonColor.DeepBurgundy,
                            strokeWidth = 0.dp,
                            onClick = {
                                dismiss()
                            }
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart because the dialog's window has been created by then, and 90 is passed
        // as the width percentage.
        setWidthPercent(
            this,
            90
        )
    }
}
