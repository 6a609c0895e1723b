/*
 * Lets the user enter several email addresses as removable chips in a text field. It checks them
 * and hands them as one comma-separated string to the view model, and it can share an invite code
 * through the system chooser. Typing, the delete key, chip close clicks and focus changes all go
 * through isInputEmpty, which decides whether the view model's submit flag is on and which of two
 * lazily built ConstraintSets is animated onto the layout. Validation and view-model errors appear
 * as dialogs on the child fragment manager, and a sent batch resets the field and shows a
 * confirmation.
 */
package com.daldevio.android.settings.fragment

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.daldevio.android.settings.dialog.ErrorDialog
import com.daldevio.base.analytics.InviteCodeCopied
import com.daldevio.base.analytics.ReferAFriendReferralsScreenEvent
import com.daldevio.base.utility.DaldeVioConfig
import com.daldevio.base.utility.dpToPx
import com.daldevio.baseui.dialog.ConfirmationDialog
import com.daldevio.baseui.fragment.BaseChildFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import R
import unnamed.ReferralsBinding
import unnamed.ReferralsCoordinator
import unnamed.ReferralsActions
import unnamed.ReferralsViewModel

/**
 * Implements ReferralsActions, whose sendInvites and shareInviteCode are the entry points this
 * class exposes through that interface.
 */
class ReferralsFragment : BaseChildFragment<ReferralsViewModel, ReferralsCoordinator>(),
    ReferralsActions {

    /**
     * Set in onCreateView; reading it earlier, including through either lazy ConstraintSet, throws
     * because it is lateinit.
     */
    private lateinit var binding: ReferralsBinding

    // The view model is shared with the parent fragment
    override val viewModel: ReferralsViewModel by viewModel(ownerProducer = { baseParentFragment()!! })

    // Lazy constraints
    private val hiddenConstraints: ConstraintSet by lazy {
        // Cloned from the layout's constraints on first use. The input card's top and bottom are
        // both tied to the background's top edge, which centres the card on that edge, with an 8dp
        // start margin and 95% scale; this is the look while the field is focused or holds text.
        ConstraintSet().apply {
            clone(binding.constraintLayout)
            val chipId = binding.inputCard.id
            connect(
                chipId,
                ConstraintSet.TOP,
                binding.inputBackground.id,
                ConstraintSet.TOP
            )
            connect(
                chipId,
                ConstraintSet.BOTTOM,
                binding.inputBackground.id,
                ConstraintSet.TOP
            )
            setMargin(
                chipId,
                ConstraintSet.START,
                8.dpToPx()
            )
            setScaleX(chipId, 0.95f)
            setScaleY(chipId, 0.95f)
        }
    }

    private val visibleConstraints: ConstraintSet by lazy {
        // The resting state for an empty, unfocused field: the card is centred vertically inside
        // the background, with a 16dp start margin and full scale.
        ConstraintSet().apply {
            val chipId = binding.inputCard.id
            clone(binding.constraintLayout)
            connect(
                chipId,
                ConstraintSet.TOP,
                binding.inputBackground.id,
                ConstraintSet.TOP
            )
            connect(
                chipId,
                ConstraintSet.BOTTOM,
                binding.inputBackground.id,
                ConstraintSet.BOTTOM
            )
            setMargin(
                chipId,
                ConstraintSet.START,
                16.dpToPx()
            )
            setScaleX(chipId, 1f)
            setScaleY(chipId, 1f)
        }
    }

    companion object {
        fun newInstance(): ReferralsFragment = ReferralsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = ReferralsBinding.inflate(inflater)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        // Turns off the motion layout's own transitions; the input animations here come from
        // ConstraintSet and TransitionManager instead.
        binding.motionLayout.setTransitionsEnabled(false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers and listeners are attached only once the view exists, because they all read
        // binding views; the screen event is then logged once per view creation.
        observeViewModel()
        setupInputListeners()
        setupTryAgainButton()

        viewModel.logScreenEvent(ReferAFriendReferralsScreenEvent())
    }

    private fun observeViewModel() {
        // Each error is a pair of string resource ids, title first, which are resolved here and
        // shown as an error dialog.
        viewModel.errorMessages.observe(viewLifecycleOwner) { (title, message) ->
            showErrorDialog(getString(title), getString(message))
        }

        viewModel.invitesSent.observe(viewLifecycleOwner) {
            // Chips are removed before the text is cleared, so the text watcher that clear
            // triggers finds no chips and no text and turns submit off. clearFocus then lets the
            // focus listener animate back to the resting layout.
            binding.chipGroup.removeAllViews()

            binding.inputReferrals.text?.clear()
            binding.inputReferrals.clearFocus()
            viewModel.submitEnabled.set(false)
            showEmailsSentConfirmation()
        }
    }

    /**
     * The clicked view is ignored; each click just asks the view model to retry.
     */
    private fun onTryAgainClicked(view: View?) {
        viewModel.retry()
    }

    private fun setupInputListeners() {
        val input = binding.inputReferrals
        val chipGroup = binding.chipGroup

        input.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            onInputFocusChanged(hasFocus)
        }

        input.setOnKeyListener { _, keyCode, event ->
            onInputKeyPressed(chipGroup, input, keyCode, event)
        }

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // This half only updates the submit flag and the layout. A non-empty field always
                // switches to the raised layout, while an empty one lowers it only when unfocused.
                val isInputEmpty = isInputEmpty()
                if (isInputEmpty) {
                    viewModel.submitEnabled.set(false)

                    if (!input.hasFocus()) {
                        animateInputLayout(true)
                    }
                } else {
                    viewModel.submitEnabled.set(true)
                    animateInputLayout(false)
                }

                // A trailing space turns the typed address into a chip
                val trimmedText = s.toString().trimStart().toString()
                if (trimmedText.isNotBlank() && trimmedText.endsWith(" ")) {
                    val inputText = trimmedText.substring(0, trimmedText.length - 1)
                    val chip = createChip(inputText)
                    chip.setOnCloseIconClickListener(
                        ChipCloseListener(
                            chipGroup, chip, this@ReferralsFragment, input
                        )
                    )
                    // The chip is added before the text is cleared, so the watcher call that clear
                    // triggers sees a chip, finds the input not empty and keeps submit on.
                    chipGroup.addView(chip)
                    s?.clear()
                }
            }
        })
    }

    /**
     * Gaining focus always raises the card; losing focus lowers it only when there is no text and
     * no chip.
     */
    private fun onInputFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            if (isInputEmpty()) {
                animateInputLayout(true)
            }
        } else {
            animateInputLayout(false)
        }
    }

    private fun onInputKeyPressed(
        chipGroup: ChipGroup,
        input: TextInputEditText,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        // On a delete key-down with an empty field, the last chip is removed, so repeated
        // backspaces remove the addresses one at a time. A key-up or a non-empty field does
        // nothing here.
        if (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
            val chipCount = chipGroup.childCount
            val textLength = input.length()
            if (textLength == 0 && chipCount > 0) {
                val removedChip = chipGroup.getChildAt(chipCount - 1) as Chip
                chipGroup.removeView(removedChip)

                if (isInputEmpty()) {
                    viewModel.submitEnabled.set(false)
                }
            }
        }
        // Returning false leaves the event unconsumed, so the field still handles the key
        // normally.
        return false
    }

    /**
     * Empty means blank or whitespace-only text and no chips. Null text counts as not empty,
     * because the safe call gives null rather than true.
     */
    private fun isInputEmpty(): Boolean {
        val inputText = binding.inputReferrals.text
        if (inputText?.isBlank() == true) {
            val chipGroup = binding.chipGroup
            if (chipGroup.childCount == 0) {
                return true
            }
        }
        return false
    }

    private fun showErrorFromResources(titleResId: Int, messageResId: Int) {
        showErrorDialog(
            getString(titleResId), getString(messageResId)
        )
    }

    override fun sendInvites() {
        val emailBuilder = StringBuilder()
        val chipGroup = binding.chipGroup
        val emailCount = chipGroup.childCount

        var isValidBatch = true

        // Stops at the first chip that fails isValidEmail, which has already shown its error
        // dialog, so only one dialog appears and nothing is sent.
        for (i in 0 until emailCount) {
            val chip = chipGroup.getChildAt(i) as Chip
            val email = chip.text.toString()

            if (isValidEmail(email)) {
                emailBuilder.append(email)
                // A comma follows every chip but the last; the typed address adds its own leading
                // comma below.
                if (i < emailCount - 1) {
                    emailBuilder.append(",")
                }
            } else {
                isValidBatch = false
                break
            }
        }

        if (isValidBatch) {
            val input = binding.inputReferrals.text
            if (input?.isNotBlank() == true) {
                // Text not yet turned into a chip is trimmed and checked too; an invalid address
                // returns without sending.
                val inputEmail = binding.inputReferrals.text?.trim().toString()

                if (isValidEmail(inputEmail)) {
                    if (emailBuilder.isNotEmpty()) {
                        emailBuilder.append(",")
                    }
                    emailBuilder.append(inputEmail)
                } else {
                    return
                }
            }
        }

        if (isValidBatch) {
            // The input background is reset to its focused or unfocused shape before the request
            // goes to the view model.
            val bgDrawable =
                if (binding.inputReferrals.hasFocus()) R.drawable.shape_input_bg_focus else R.drawable.shape_input_bg
            binding.inputBackground.background = ContextCompat.getDrawable(requireContext(), bgDrawable)
            // With no chips and blank text, the string passed here is empty.
            viewModel.sendInvites(emailBuilder.toString())
        }
    }

    /**
     * Returns true only for an address that matches the configured pattern, differs from the
     * user's own address ignoring case, and is not yet in invitedEmails, where the comparison is
     * exact and includes case. The checks run in that order and only the first failing one shows
     * its error dialog, so calling this has a visible side effect.
     */
    private fun isValidEmail(email: String): Boolean {
        val isValid = DaldeVioConfig.CONFIG_EMAIL_PATTERN.matcher(email).matches()
        val isUserEmail = viewModel.userEmail.equals(email, ignoreCase = true)
        val isAlreadyInvited = viewModel.invitedEmails.any { it.email == email }

        when {
            !isValid -> {
                showErrorFromResources(
                    R.string.fragment_refer_friend_referrals_error_invalid_email_title,
                    R.string.fragment_refer_friend_referrals_error_invalid_email_message
                )
            }

            isUserEmail -> {
                showErrorFromResources(
                    R.string.fragment_refer_friend_referrals_error_user_email_title,
                    R.string.fragment_refer_friend_referrals_error_user_email_message
                )
            }

            isAlreadyInvited -> {
                showErrorFromResources(
                    R.string.fragment_refer_friend_referrals_error_already_invited_title,
                    R.string.fragment_refer_friend_referrals_error_already_invited_message
                )
            }

            else -> return true
        }

        return false
    }

    private fun setupTryAgainButton() {
        // Looked up by id in the fragment's view; if the view or the button is missing, no
        // listener is set.
        val tryAgainButton = view?.findViewById<MaterialButton>(R.id.btn_try_again)
        tryAgainButton?.setOnClickListener { v -> onTryAgainClicked(v) }
    }

    /**
     * Builds a closable chip with white text and close icon on a black background; the caller
     * attaches the close listener.
     */
    private fun createChip(email: String): Chip {
        val chip = Chip(requireContext())
        chip.text = email
        chip.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        chip.l(44.dpToPx().toFloat())

        chip.isCloseIconVisible = true
        chip.closeIcon =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_close)
        chip.closeIconSize = 14.dpToPx().toFloat()
        chip.closeIconTint =
            ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), R.color.white)
            )
        chip.chipBackgroundColor =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.pura_black))
        return chip
    }

    fun showEmailsSentConfirmation() {
        val confirmationDialog =
            ConfirmationDialog.newInstance(
                getString(R.string.fragment_refer_friend_referrals_emails_sent)
            )
        // Shown on the child fragment manager, tagged with the dialog class's simple name, as is
        // the error dialog below.
        confirmationDialog.show(
            childFragmentManager,
            ConfirmationDialog::class.java.simpleName
        )
    }

    fun showErrorDialog(title: String, message: String) {
        val errorDialog = ErrorDialog.newInstance(title, message)
        errorDialog.show(
            childFragmentManager,
            ErrorDialog::class.java.simpleName
        )
    }

    /**
     * Logs the copy event and fills the share text with the current invite code. It then opens the
     * system chooser, with no title, for a plain-text send that carries a subject.
     */
    override fun shareInviteCode() {
        viewModel.analyticsRepository.logEvent(InviteCodeCopied())
        val shareText = getString(
            R.string.fragment_refer_friend_referrals_share_text, viewModel.inviteCode().code
        )

        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.fragment_refer_friend_referrals_share_subject)
            )
        }

        startActivity(Intent.createChooser(shareIntent, null))
    }

    private fun animateInputLayout(isVisible: Boolean) {
        // True selects the resting layout for an empty, unfocused field and false selects the
        // raised one. Each call applies the whole cloned set to the layout and begins a transition
        // on it.
        val constraints = if (isVisible) {
            visibleConstraints
        } else {
            hiddenConstraints
        }

        constraints.applyTo(binding.constraintLayout)
        TransitionManager.beginDelayedTransition(binding.constraintLayout)
    }

    /**
     * One instance per chip, holding the group, the chip, the fragment and the input, so a close
     * click removes exactly that chip and reruns the same empty check used by the text watcher and
     * the delete key.
     */
    private class ChipCloseListener(
        private var chipGroup: ChipGroup,
        private var chip: Chip,
        private var fragment: ReferralsFragment,
        private var input: TextInputEditText
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            chipGroup.removeView(chip)
            // Submit turns off only when the last chip goes and the text is blank. The layout
            // lowers only if the field is also unfocused, matching afterTextChanged.
            if (fragment.isInputEmpty()) {
                fragment.viewModel.submitEnabled.set(false)

                if (!input.hasFocus()) {
                    fragment.animateInputLayout(true)
                }
            }
        }
    }
}
