/*
 * Shows the settings screen: it binds its own view model, the activity-wide CoreViewModel and
 * itself as the tap handler to a data-bound layout, then turns each settings option into a
 * navigator call. Deep links take the same path. Once the view exists, pending deep-link actions
 * from the view model are collected while the view is started, and each one is turned into the
 * matching SettingsOption and passed through onSettingsOption. Account and refer-friend actions
 * read user info from CoreViewModel at the moment they run. Sign-out asks for confirmation in a
 * dialog before calling the view model.
 */
package com.daldevio.android.settings.main.old

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.daldevio.android.core.CoreViewModel
import com.daldevio.base.R
import com.daldevio.base.analytics.AlexaSkillTapped
import com.daldevio.base.analytics.SettingsScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.baseui.fragment.BaseChildFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppColors
import unnamed.AppDialogBuilder
import unnamed.FragmentSettingsBinding
import unnamed.SettingsArgs
import unnamed.SettingsDeepLink
import unnamed.SettingsInteractable
import unnamed.SettingsNavigator
import unnamed.SettingsOption
import com.daldevio.android.R.string as SettingsStrings
import unnamed.SettingsViewModel

class SettingsFragment :
    BaseChildFragment<SettingsViewModel, SettingsNavigator>(),
    SettingsInteractable,
    Loggable {
    override val domain: Domain = Domain.DEVICESETUP
    override val fileName = "SettingsFragment"

    // region: Internal Properties
    override val viewModel: SettingsViewModel by viewModel()
    /**
     * Assigned only in onCreateView, so touching it before the view is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentSettingsBinding

    /**
     * Scoped to the host activity, so its userInfo is shared with other screens in that activity.
     * It is read synchronously at tap time rather than observed here.
     */
    private val coreViewModel: CoreViewModel by activityViewModel()
    // endregion: Internal Properties

    // Region: SettingsInteractable interface
    override fun onSettingsOption(settingsOption: SettingsOption) {
        // Options without a branch throw UnsupportedOperationException, so a new SettingsOption
        // value crashes on tap until it is handled here. Every navigator call uses a safe call, so
        // while no navigator is attached the tap does nothing.
        when (settingsOption) {
            SettingsOption.ACCOUNT -> {
                navigator?.navigateToAccount(coreViewModel.userInfo.value.userId)
            }
            SettingsOption.OVERVIEW_TUTORIAL -> {
                navigator?.navigateToOverviewTutorial(false)
            }
            SettingsOption.HELP_CENTER -> {
                navigator?.navigateToHelpCenter()
            }
            SettingsOption.CHAT -> {
                navigator?.navigateToChat()
            }
            SettingsOption.PERMISSIONS -> {
                navigator?.navigateToPermissions()
            }
            SettingsOption.PURA_ALEXA_SKILL -> {
                // The analytics event is logged before navigating, so it is recorded even when the
                // navigator is null.
                viewModel.logEvent(AlexaSkillTapped(SettingsScreenEvent()))
                navigator?.navigateToAlexaSkill()
            }
            SettingsOption.REFER_FRIEND -> {
                referFriend()
            }
            SettingsOption.TERMS_OF_SERVICE -> {
                navigator?.navigateToTermsOfService()
            }
            SettingsOption.NOTIFICATIONS -> {
                navigator?.navigateToNotifications()
            }
            // Both notification variants open the same screen. The unread one differs only in how
            // the row is shown.
            SettingsOption.NOTIFICATIONS_UNREAD -> {
                navigator?.navigateToNotifications()
            }
            SettingsOption.SIGN_OUT -> {
                showSignOutDialog()
            }
            else -> throw UnsupportedOperationException()
        }
    }

    override fun openComposePlayground() {
        // When the local flag is off, the call is silently ignored.
        if (FeatureFlags.Local.hasComposePlayground) {
            navigator?.navigateToComposePlayground()
        }
    }
    // endregion: SettingsInteractable interface

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentSettingsBinding.inflate(inflater)
        binding.setViewModel(viewModel)
        binding.setCoreViewModel(coreViewModel)
        binding.setInteractable(this@SettingsFragment)
        // Without a lifecycle owner, the observable values used by the layout would not update the
        // views. The view's owner stops those updates when the view is destroyed, even if the
        // fragment instance remains.
        binding.setLifecycleOwner(viewLifecycleOwner)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Started here because viewLifecycleOwner is only available once the view exists.
        collectPendingDLActions()
    }

    private fun collectPendingDLActions() {
        // The launch is tied to the view lifecycle and cancelled with the view. repeatOnLifecycle
        // stops collecting below STARTED and restarts each time the view is started again, so
        // navigation never fires while the screen is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.pendingDeepLinkAction.collectLatest { pendingDLAction ->
                    handlePendingDLAction(pendingDLAction)
                }
            }
        }
    }

    fun handlePendingDLAction(pendingDLAction: SettingsDeepLink?) {
        // A null action is skipped. Inside consume the deep link is the receiver, and subtypes not
        // listed fall to the empty else. Routing through onSettingsOption means an AlexaSkill link
        // also logs the analytics event.
        pendingDLAction?.consume { _ ->
            when (this) {
                is SettingsDeepLink.Account -> {
                    onSettingsOption(SettingsOption.ACCOUNT)
                }
                is SettingsDeepLink.AlexaSkill -> {
                    onSettingsOption(SettingsOption.PURA_ALEXA_SKILL)
                }
                is SettingsDeepLink.Chat -> {
                    onSettingsOption(SettingsOption.CHAT)
                }
                is SettingsDeepLink.HelpCenter -> {
                    onSettingsOption(SettingsOption.HELP_CENTER)
                }
                is SettingsDeepLink.Permissions -> {
                    onSettingsOption(SettingsOption.PERMISSIONS)
                }
                is SettingsDeepLink.ReferFriend -> {
                    onSettingsOption(SettingsOption.REFER_FRIEND)
                }
                is SettingsDeepLink.TermsOfService -> {
                    onSettingsOption(SettingsOption.TERMS_OF_SERVICE)
                }
                is SettingsDeepLink.OverviewTutorial -> {
                    onSettingsOption(SettingsOption.OVERVIEW_TUTORIAL)
                }
                else -> {}
            }
        }
    }

    fun referFriend() {
        // Splits the trimmed name at the first space into first and last name
        val fullName = coreViewModel.userInfo.value.name.trim()
        // Example: " Alpha Beta Gamma " trims to "Alpha Beta Gamma" with the space at 5, giving
        // first "Alpha" and last "Beta Gamma". "Alpha" has no space, so first is "Alpha" and last
        // is null. A blank name leaves both null.
        val spaceIndex: Int = fullName.indexOf(" ")
        var firstName: String? = fullName
        var lastName: String? = null
        if (fullName.length == 0) {
            firstName = null
        } else if (spaceIndex != -1) {
            if (spaceIndex > 0) {
                firstName = fullName.substring(0, spaceIndex)
                lastName = fullName.substring(spaceIndex + 1, fullName.length)
            } else {
                firstName = null
            }
        }
        // The userId is read again here, at call time, from the same CoreViewModel value.
        navigator?.navigateToReferFriend(
            coreViewModel.userInfo.value.userId,
            firstName,
            lastName,
        )
    }

    /**
     * Cancel only dismisses. Confirm calls signOut and then dismisses. The confirm button reuses
     * the title string as its label.
     */
    fun showSignOutDialog() {
        val dialog: AlertDialog =
            AppDialogBuilder(requireContext())
                .title(SettingsStrings.dialog_sign_out_title)
                .message(SettingsStrings.dialog_sign_out_message)
                .setNegativeButton(
                    R.string.global_cancel,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    },
                ).setPositiveButton(
                    SettingsStrings.dialog_sign_out_title,
                    DialogInterface.OnClickListener { dialog, _ ->
                        viewModel.signOut()
                        dialog.dismiss()
                    },
                ).create()
        // AlertDialog buttons exist only once the dialog is shown, so the positive button's error
        // color is applied in the show listener rather than right after create.
        dialog.setOnShowListener {
            dialog
                .getButton(
                    AlertDialog.BUTTON_POSITIVE,
                ).setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        AppColors.error,
                    ),
                )
        }
        dialog.show()
    }

    companion object {
        /**
         * The args are stored under a fixed key that the reading side must match. bundleOf throws
         * IllegalArgumentException if SettingsArgs is not a type a Bundle can hold.
         */
        fun newInstance(args: SettingsArgs): SettingsFragment {
            var fragment = SettingsFragment()
            val argBundle =
                bundleOf(
                    "com.daldevio.android.key.bundle_args" to args,
                )
            fragment.arguments = argBundle
            return fragment
        }
    }
}
