/*
 * Collects a room name in an alert dialog and returns it to the caller as a fragment result.
 * newInstance packs the initial name, button label, request key and onboarding flag into the
 * arguments. onCreateDialog unpacks them, seeds the view model's name state, builds the dialog and
 * logs a screen event. Once the dialog is shown, the positive button is enabled only while the
 * name state is valid, and its clicks go to the view model. When the view model's event emits a
 * name, submitRoomName posts it under the request key and dismisses.
 */
package com.daldevio.devicesetup.dialog

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.EnterRoomNameScreenEvent
import com.daldevio.base.utility.EmojiString
import com.daldevio.baseui.dialog.BaseDialogDataBindingFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.DialogFinisher
import unnamed.EnterRoomNameBinding
import unnamed.RoomNameViewModel
import com.daldevio.base.R.string as StringRes
import unnamed.UnhandledEventObserver

internal class EnterRoomNameDialogFragment : BaseDialogDataBindingFragment<RoomNameViewModel>(),
    DialogFinisher {

    override val viewModel: RoomNameViewModel by viewModel()
    /**
     * Assigned in onCreateDialog and read later by the show listener, so it must not be touched
     * before the dialog is created.
     */
    lateinit var binding: EnterRoomNameBinding
    private lateinit var requestKey: String
    private var isOnboarding: Boolean = false

    private fun observeRoomName() {
        // Each name that the view model emits through its event goes to submitRoomName, which ends
        // the dialog. Observation is tied to this fragment's lifecycle.
        viewModel.event.observe(this, UnhandledEventObserver { nameResult: EmojiString ->
            submitRoomName(nameResult)
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = EnterRoomNameBinding.inflate(requireActivity().layoutInflater)
        binding.viewModel = viewModel
        requireArguments().run {
            // The non-null assertion throws if the label is missing, so the fragment must be built
            // through newInstance, which always sets it.
            val buttonActionText = getString(EXTRA_BUTTON_TEXT)!!
            // getParcelable(String, Class) is only available from API 33
            val roomName = (if (Build.VERSION.SDK_INT >= 33) {
                getParcelable(EXTRA_ROOM_NAME, EmojiString::class.java)
            } else {
                // Before API 33 the untyped lookup is cast with as?, so a missing, null or
                // differently typed value becomes null and the name state starts as an empty
                // string.
                getParcelable<Parcelable>(EXTRA_ROOM_NAME) as? EmojiString
            })?.value ?: ""
            viewModel.roomNameState.value = roomName
            requestKey = getString(EXTRA_REQUEST_KEY)!!
            // getBoolean returns false when the key is absent, which sends analytics to
            // SETUP_UPDATE.
            isOnboarding = getBoolean(EXTRA_IS_ONBOARDING)

            observeRoomName()

            val dialog: AlertDialog = AlertDialog.Builder(requireContext())
                .setTitle(StringRes.dialog_enter_room_name_title)
                .setView(binding.root)
                .setPositiveButton(buttonActionText, null)
                .setNegativeButton(R.string.global_cancel) { di, _ -> di.dismiss() }
                .create()

            // Dialog buttons exist only once the dialog is shown, so the button wiring is deferred
            // to the show listener.
            attachShowListener(dialog)

            viewModel.logScreenEvent(
                EnterRoomNameScreenEvent(
                    appFlow = getAnalyticsFlow(),
                    diffuserSetupVersion = DiffuserSetupVersion.LEGACY
                )
            )

            return dialog
        }
    }

    fun getAnalyticsFlow(): AnalyticsAppFlow {
        return if (isOnboarding) AnalyticsAppFlow.ONBOARDING else AnalyticsAppFlow.SETUP_UPDATE
    }

    private fun attachShowListener(dialog: AlertDialog) {
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            with(button) {
                // Reflects the seeded name before any typing, since the watcher fires only on
                // later edits.
                isEnabled = viewModel.roomNameState.isValid
                setOnClickListener {
                    // This does not dismiss the dialog. Closing happens only when the view model's
                    // event reaches submitRoomName.
                    viewModel.submit()
                }
                with(binding.roomNameTextInputLayout) {
                    (this.text?.length ?: 0).run(this::setSelection)
                    this.addTextWatcher(object : TextWatcher {
                        override fun beforeTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int,
                        ) {
                        }

                        override fun onTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int,
                        ) {
                            // Re-checks validity on every text change, so the button follows the
                            // input.
                            button.isEnabled = viewModel.roomNameState.isValid
                        }

                        override fun afterTextChanged(p0: Editable?) {}
                    })
                }
            }
        }
    }

    fun submitRoomName(roomName: EmojiString) {
        // The caller's listener registered under the same requestKey receives the name under
        // EXTRA_ROOM_NAME.
        setFragmentResult(
            requestKey, bundleOf(
                EXTRA_ROOM_NAME to roomName
            )
        )
        dismiss()
    }

    /**
     * Dismisses without posting a result, so the caller receives nothing.
     */
    override fun finish() {
        dismiss()
    }

    companion object {
        const val EXTRA_ROOM_NAME = "com.daldevio.android.extra.room_name"
        const val EXTRA_BUTTON_TEXT = "com.daldevio.android.extra.button_text"
        const val EXTRA_REQUEST_KEY = "com.daldevio.android.extra.request_key"
        const val EXTRA_IS_ONBOARDING = "com.daldevio.android.extra.is_onboarding"

        fun newInstance(
            roomName: EmojiString?,
            buttonActionText: String,
            requestKey: String,
            isOnboarding: Boolean
        ): EnterRoomNameDialogFragment {
            return EnterRoomNameDialogFragment().apply {
                arguments = bundleOf(
                    EXTRA_ROOM_NAME to roomName,
                    EXTRA_BUTTON_TEXT to buttonActionText,
                    EXTRA_REQUEST_KEY to requestKey,
                    EXTRA_IS_ONBOARDING to isOnboarding
                )
            }
        }
    }
}
