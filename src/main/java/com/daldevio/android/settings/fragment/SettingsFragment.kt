/*
 * Builds the settings screen: a data-bound layout is wired to a SettingsViewModel scoped to this
 * fragment, a ProfileViewModel scoped to the activity, and this fragment as the listener for
 * option taps. Deeplink events from the settings view model are collected while the view is
 * started and mapped onto the same selectOption path that taps use. Most options forward to the
 * navigator, which may be null, in which case the action is dropped. Referral first splits the
 * profile's full name, and sign-out asks for confirmation. newInstance can attach a deeplink
 * payload as an argument.
 */
package com.daldevio.android.settings.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.daldevio.android.main.utility.DeeplinkPayload
import com.daldevio.android.whatsnew.dialog.WhatsNewDialogFragment
import com.daldevio.base.R
import com.daldevio.base.analytics.AlexaSkillTapped
import com.daldevio.base.analytics.SettingsScreenEvent
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.Preferences
import com.daldevio.baseui.fragment.BaseChildFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.AppDialogBuilder
import unnamed.Colors
import unnamed.ContextColors
import unnamed.FragmentSettingsBinding
import unnamed.ProfileViewModel
import unnamed.SettingsDeeplinkSection
import unnamed.SettingsListener
import unnamed.SettingsNavigator
import unnamed.SettingsOption
import unnamed.SettingsViewModel
import com.daldevio.android.R.string as Strings
import unnamed.WhatsNewVersionCheck
import unnamed.componentScope
import unnamed.obtainViewModel

class SettingsFragment(

) : BaseChildFragment<SettingsViewModel, SettingsNavigator>(), SettingsListener {

    private lateinit var binding: FragmentSettingsBinding
    private val domain: Domain = Domain.DEVICESETUP
    private val fileName = "SettingsFragment"

    /**
     * Created on first access without locking, from this fragment's own viewModelStore, so its
     * lifetime follows the fragment rather than the activity.
     */
    private val settingsViewModel: SettingsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        obtainViewModel(SettingsViewModel::class, viewModelStore, extras = defaultViewModelCreationExtras, qualifier = null, scope = componentScope(this), parameters = null)
    }

    // Shared with the hosting activity
    private val profileViewModel: ProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // requireActivity() throws if the fragment is not attached, so first access must come
        // after attach; onCreateView is the earliest use here.
        obtainViewModel(ProfileViewModel::class, requireActivity().viewModelStore, extras = defaultViewModelCreationExtras, qualifier = null, scope = componentScope(this), parameters = null)
    }

    /**
     * Resolved from the component scope on first access, which happens only in showWhatsNew.
     */
    private val preferences: Preferences by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        componentScope(this).resolve(Preferences::class, null, null)
    }

    override fun getDomain(): Domain {
        return domain
    }

    override fun getFileName(): String {
        return fileName
    }

    override fun viewModel(): SettingsViewModel {
        return settingsViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // binding is lateinit, so any access before onCreateView throws.
        binding = FragmentSettingsBinding.inflate(inflater)
            .apply {
                setViewModel(this@SettingsFragment.viewModel())
                setProfileViewModel(this@SettingsFragment.profileViewModel)
                setListener(this@SettingsFragment)
                // Using the view's lifecycle owner rather than the fragment's stops layout
                // observers when the view is destroyed, even if the fragment instance survives.
                setLifecycleOwner(this@SettingsFragment.viewLifecycleOwner)
            }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection starts here because viewLifecycleOwner is only available once the view
        // exists.
        observeFlows()
    }

    private fun observeFlows() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view falls below STARTED and restarts on return.
            // Content comes only through getContentIfNotHandled, and a null result is skipped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                settingsViewModel.deeplinkEvents().collectLatest { event ->
                    event.getContentIfNotHandled()?.let { dispatchMenuItem(it) }
                }
            }
        }
    }

    /**
     * Maps a deeplink section to a settings option. Sections not listed fall to else and are
     * ignored, whereas selectOption throws for unlisted options. For example, REFERRALS becomes
     * REFER_FRIEND and then runs openReferral.
     */
    fun dispatchMenuItem(section: SettingsDeeplinkSection) {
        when (section) {
            SettingsDeeplinkSection.ACCOUNT -> selectOption(SettingsOption.ACCOUNT)
            SettingsDeeplinkSection.REFERRALS -> selectOption(SettingsOption.REFER_FRIEND)
            SettingsDeeplinkSection.TUTORIAL -> selectOption(SettingsOption.OVERVIEW_TUTORIAL)
            SettingsDeeplinkSection.HELP -> selectOption(SettingsOption.HELP_CENTER)
            SettingsDeeplinkSection.PERMISSIONS -> selectOption(SettingsOption.PERMISSIONS)
            SettingsDeeplinkSection.ALEXA -> selectOption(SettingsOption.PURA_ALEXA_SKILL)
            SettingsDeeplinkSection.CONTACT_US -> selectOption(SettingsOption.CHAT)
            SettingsDeeplinkSection.TERMS_OF_SERVICE -> selectOption(SettingsOption.TERMS_OF_SERVICE)
            else -> {}
        }
    }

    /**
     * Reached from layout taps through SettingsListener and from dispatchMenuItem. Any option
     * without a branch throws UnsupportedOperationException, so a new enum value needs a case
     * here.
     */
    override fun selectOption(settingsOption: SettingsOption) {
        when (settingsOption) {
            SettingsOption.ACCOUNT -> {
                // The user id is read from the profile state's current value at tap time.
                navigator()?.openAccount(profileViewModel.userState().value.userId())
            }
            SettingsOption.OVERVIEW_TUTORIAL -> {
                navigator()?.openTutorial(false)
            }
            SettingsOption.HELP_CENTER -> {
                navigator()?.openHelpCenter()
            }
            SettingsOption.CHAT -> {
                navigator()?.openChat()
            }
            SettingsOption.PERMISSIONS -> {
                navigator()?.openPermissions()
            }
            SettingsOption.PURA_ALEXA_SKILL -> {
                // The analytics event is logged before navigating, and it is logged even when
                // navigator() is null.
                viewModel().logEvent(AlexaSkillTapped(
                    SettingsScreenEvent()
                ))
                navigator()?.openAlexaSkill()
            }
            SettingsOption.REFER_FRIEND -> {
                openReferral()
            }
            SettingsOption.TERMS_OF_SERVICE -> {
                navigator()?.openTermsOfService()
            }
            // Both notification options open the same screen.
            SettingsOption.NOTIFICATIONS, SettingsOption.NOTIFICATIONS_UNREAD -> {
                navigator()?.openNotifications()
            }
            SettingsOption.SIGN_OUT -> {
                showSignOutDialog()
            }
            else -> throw UnsupportedOperationException()
        }
    }

    fun openReferral() {
        // Trimming removes leading spaces, so for any non-empty name the first space index is
        // either -1 or greater than 0.
        val fullName = profileViewModel.userState().value.fullName().trim()

        // Only the space character separates the parts. For example, "Ada Lovelace King" gives
        // first "Ada" and last "Lovelace King", "Ada" gives "Ada" and null, and "" gives null for
        // both.
        val spaceIdx = fullName.indexOf(" ")

        val firstName: String?
        var lastName: String?

        // Split the full name at the first space into first and last name
        if (fullName.isEmpty()) {
            firstName = null
            lastName = null
        } else if (spaceIdx == -1) {
            firstName = fullName
            lastName = null
        } else if (spaceIdx > 0) {
            firstName = fullName.substring(0, spaceIdx)
            lastName = fullName.substring(spaceIdx + 1, fullName.length)
        } else {
            firstName = null
            lastName = null
        }

        navigator()?.openReferFriend(
            userId = profileViewModel.userState().value.userId(),
            firstName = firstName,
            lastName = lastName
        )
    }

    override fun showWhatsNew() {
        val previousVersionCode = preferences.getPreviousVersionCode()
        // The same stored previous version code decides whether the dialog appears and is passed
        // into it.
        if (WhatsNewVersionCheck.shouldShowWhatsNew(previousVersionCode)) {
            // The dialog is shown on the parent fragment manager, tagged with its class's simple
            // name.
            WhatsNewDialogFragment.newInstance(previousVersionCode)
                .show(parentFragmentManager, WhatsNewDialogFragment::class.java.simpleName)
        }
    }

    fun showSignOutDialog() {
        // Confirming calls signOut on the view model before dismissing, while cancelling only
        // dismisses.
        fun confirmSignOut(dialog: DialogInterface, which: Int) {
            viewModel().signOut()
            dialog.dismiss()
        }

        fun dismissDialog(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        val alertDialog  =  AppDialogBuilder(requireContext())
            .setTitleRes(Strings.dialog_sign_out_title)
            .setMessageRes(Strings.dialog_sign_out_message)
            .setNegativeButton(R.string.global_cancel) { dialog, which ->
                dismissDialog(dialog, which)
            }
            .setPositiveButton(Strings.dialog_sign_out_title) { dialog, which ->
                confirmSignOut(dialog, which)
            }.create()

        // Dialog buttons are available only once the dialog is shown, so the positive button is
        // recoloured to the error colour in the show listener rather than right after create().
        alertDialog.setOnShowListener {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ContextColors.getColor(requireContext(), Colors.error)
            )
        }
        alertDialog.show()
    }

    companion object {

        /**
         * A null payload leaves arguments unset entirely. Otherwise the payload is stored as a
         * Parcelable under "key_deeplink_subsection".
         */
        fun newInstance(
            payload: DeeplinkPayload?
        ): SettingsFragment {
            val fragment = SettingsFragment()
            if (payload != null) {
                val args = Bundle()
                args.putParcelable("key_deeplink_subsection", payload)
                fragment.arguments = args
            }
            return fragment
        }
    }
}
