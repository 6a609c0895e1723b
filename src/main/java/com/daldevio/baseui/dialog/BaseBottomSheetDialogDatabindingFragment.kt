/*
 * Base bottom sheet fragment that connects a subclass's view model events to on-screen UI. In
 * onCreate it passes the fragment arguments to the view model and then subscribes to four event
 * streams: toasts, message dialogs, REST error dialogs and finish requests. Each stream is wrapped
 * in UnhandledEventObserver. Errors appear as Material alert dialogs with an OK button, plus a
 * more-info button that opens a URL when one is supplied. finish dismisses the sheet, and the
 * lifecycle overrides log a verbose trace before delegating to super.
 */
package com.daldevio.baseui.dialog

import android.os.Bundle
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daldevio.base.R
import com.daldevio.base.entities.RestErrorDialogInfo
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.baseui.viewmodel.BaseViewModel
import unnamed.FinishableScreen as DomainAware
import unnamed.UnhandledEventObserver
import timber.log.Timber
import com.daldevio.base.logging.v
import unnamed.BrowserLauncher.openUrl

abstract class BaseBottomSheetDialogDatabindingFragment<T : BaseViewModel> : BottomSheetDialogFragment(),
    DomainAware, Loggable {

    override val domain = Domain.BASEUI
    override val fileName = "BaseBottomSheetDialogDatabindingFragment"

    /**
     * Subclasses supply the view model, and it is read during onCreate, so it must be usable by
     * then.
     */
    abstract val viewModel: T

    // Observe ViewModel

    private fun observeViewModel() {
        with(viewModel) {
            // The fragment itself, not its view lifecycle, is the lifecycle owner, so these
            // observers last from onCreate until onDestroy.
            toastMessage.observe(this@BaseBottomSheetDialogDatabindingFragment, UnhandledEventObserver { showToast(it) })

            dialogMessage.observe(this@BaseBottomSheetDialogDatabindingFragment, UnhandledEventObserver {
                // The pair carries an optional title first and the message second.
                showMessageDialog(it.first, it.second)
            })

            restErrorDialogInfo.observe(this@BaseBottomSheetDialogDatabindingFragment, UnhandledEventObserver {
                showRestErrorDialog(it)
            })

            // A false value is ignored; only true dismisses the sheet.
            finish.observe(this@BaseBottomSheetDialogDatabindingFragment, UnhandledEventObserver { finished ->
                if (finished) {
                    finish()
                }
            })
        }
    }

    // Handle Content

    private fun showMessageDialog(title: String?, message: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.global_ok) { di, _ ->
                di.dismiss()
            }
            .show()
    }

    private fun showRestErrorDialog(restErrorDialogInfo: RestErrorDialogInfo) {
        MaterialAlertDialogBuilder(requireContext()).apply {
            // The title is set only when non-null, while the message is always set.
            restErrorDialogInfo.title?.let { setTitle(it) }
            setMessage(restErrorDialogInfo.message)
            setPositiveButton(R.string.global_ok) { di, _ ->
                di.dismiss()
            }
            // The neutral button is added only when extraUrl is non-null; tapping it opens the URL
            // and then closes the dialog.
            restErrorDialogInfo.extraUrl?.let { extraUrl ->
                setNeutralButton(R.string.global_more_info) { di, _ ->
                    openUrl(extraUrl, requireContext())
                    di.dismiss()
                }
            }
        }.show()
    }

    private fun showToast(message: String) {
        // Uses the activity as context; requireActivity throws if the fragment is not attached.
        Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
    }

    override fun finish() = dismiss()

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each lifecycle callback logs a verbose trace tagged with the concrete subclass name.
        Timber.v(this, this.javaClass.simpleName)
        super.onCreate(savedInstanceState)
        // Arguments may be null when none were set, and the view model decides how to handle that.
        viewModel.handleArguments(arguments)
        observeViewModel()
    }

    override fun onDestroy() {
        Timber.v(this, this.javaClass.simpleName)
        super.onDestroy()
    }

    override fun onDestroyView() {
        Timber.v(this, this.javaClass.simpleName)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Timber.v(this, this.javaClass.simpleName)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        Timber.v(this, this.javaClass.simpleName)
        super.onStart()
    }

    override fun onStop() {
        Timber.v(this, this.javaClass.simpleName)
        super.onStop()
    }
}
