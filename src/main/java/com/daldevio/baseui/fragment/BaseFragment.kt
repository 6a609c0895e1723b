/*
 * Base fragment that wires a view model of type T into the Android lifecycle and keeps the
 * attaching context as host J. Each lifecycle callback is logged. onCreate records an analytics
 * start time under the class's simple name and passes the arguments to the view model, and
 * onDestroy sends the matching end. Once the view exists, the view model's toast, dialog, REST
 * error and finish events are observed for as long as that view lives. It also keeps a nested
 * fragment visible while its removed parent plays its exit animation.
 */
package com.daldevio.baseui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.daldevio.base.R
import com.daldevio.base.analytics.FirebaseAnalyticsRepository
import com.daldevio.base.entities.RestErrorDialogInfo
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.v
import com.daldevio.base.logging.w
import com.daldevio.baseui.activity.BaseActivity
import com.daldevio.baseui.dialog.OkayDialog
import org.koin.android.ext.android.get
import androidx.appcompat.app.AlertDialog
import timber.log.Timber
import com.daldevio.baseui.viewmodel.BaseViewModel
import unnamed.BrowserLauncher
import unnamed.FinishableScreen
import unnamed.FragmentHost
import unnamed.UnhandledEventObserver

abstract class BaseFragment<T: BaseViewModel, J: FragmentHost> : Fragment(),
    FinishableScreen, Loggable {

    override val domain = Domain.BASEUI
    override val fileName = "BaseFragment"

    /**
     * Fetched from Koin on first use, which happens in onCreate.
     */
    val analyticsRepository by lazy { get<FirebaseAnalyticsRepository>() }

    /**
     * Set in onAttach from the attaching context and read through getHost2.
     */
    private var host : J? = null

    open fun onInitialize() {}

    /**
     * Reads the animation resource set for the fragment's next transition from Fragment's private
     * mAnimationInfo.mNextAnim field by reflection, loads it and returns its duration. Any
     * failure, such as missing animation info or a resource id that cannot be loaded, is logged
     * and yields defValue.
     */
    fun getDuration(fragment: Fragment, defValue: Long): Long {
        var duration = defValue
        try {
            val nextAnim = Fragment::class.java.getDeclaredField("mAnimationInfo")
            nextAnim.setAccessible(true)
            val animationInfo: Any = nextAnim.get(fragment)
            val mNextAnim = animationInfo.javaClass.getDeclaredField("mNextAnim")
            mNextAnim.setAccessible(true)
            val next = mNextAnim.getInt(animationInfo)
            val anim = AnimationUtils.loadAnimation(fragment.activity, next)
            if (anim != null) duration = anim.getDuration()
        } catch (e: Exception) {
            Timber.w(this, "Animation exception ${e.message}")
        }
        return duration
    }

    open fun onBackPressed() : Boolean {
        return false
    }

    /**
     * Used from onCreate on, so subclasses must have it ready by then.
     */
    abstract val viewModel: T

    fun getHost2() : J? {
        return host
    }

    fun getBaseActivity() : BaseActivity? {
        return activity as? BaseActivity
    }

    /**
     * Finishes the whole hosting activity, not just this fragment; nothing happens if the fragment
     * is detached.
     */
    override fun finish() {
        getActivity()?.finish()
    }

    fun showOkayDialog(title: String?, message: String) {
        OkayDialog.newInstance(title, message).show(parentFragmentManager, OkayDialog::class.java.simpleName)
    }

    /**
     * Resolves the string on the UI thread and shows it as a long toast. It does nothing when the
     * fragment has no activity.
     */
    fun showResourceMessage(messageRes: Int) {
        activity?.let {
            it.runOnUiThread {
                val message = it.getString(messageRes)
                showMessage(message)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Timber.v(this, javaClass.simpleName, null, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        Timber.v(this, javaClass.simpleName, null, "onAttach")
        host = context as J
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.v(this, javaClass.simpleName, null, "onCreate")
        super.onCreate(savedInstanceState)
        // Needed for onOptionsItemSelected to be called, which subclasses use for the toolbar home
        // button.
        setHasOptionsMenu(true)

        // The key is the class's simple name, the same one onDestroy passes to sendFragmentEnd, so
        // instances of one class share a key.
        analyticsRepository.setFragmentStartTimestamp(javaClass.simpleName, javaClass.simpleName)

        // arguments is null when the fragment was created without a bundle.
        viewModel.handleArguments(arguments)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        /**
         * While the parent fragment is being removed, the exit animation of this fragment is
         * replaced with an AlphaAnimation from 1.0f to 1.0f that lasts as long as the parent's
         * exit animation, so this fragment stays visible until the parent is gone.
         */
        val parentFragment = parentFragment
        val anim: Animation?
        anim = if (!enter && parentFragment != null && parentFragment.isRemoving) {
            // For example, if the parent's exit animation lasts 400 ms, this fragment stays at
            // full opacity for 400 ms. If the duration cannot be read, 300 ms is used.
            val duration = getDuration(parentFragment, 300L) //default exit anim duration = 300
            val nullAnim = AlphaAnimation(1f, 1f)
            nullAnim.duration = duration
            nullAnim
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
        return anim
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.v(this, javaClass.simpleName, null, "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        Timber.v(this, javaClass.simpleName, null, "onDestroy")
        analyticsRepository.sendFragmentEnd(javaClass.simpleName)
        super.onDestroy()
    }

    override fun onDestroyView() {
        Timber.v(this, javaClass.simpleName, null, "onDestroyView")
        super.onDestroyView()
    }

    override fun onDetach() {
        Timber.v(this, javaClass.simpleName, null, "onDetach")
        super.onDetach()
    }

    override fun onPause() {
        Timber.v(this, javaClass.simpleName, null, "onPause")
        super.onPause()
    }

    override fun onResume() {
        Timber.v(this, javaClass.simpleName, null, "onResume")
        super.onResume()
    }

    override fun onStart() {
        Timber.v(this, javaClass.simpleName, null, "onStart")
        super.onStart()
    }

    override fun onStop() {
        Timber.v(this, javaClass.simpleName, null, "onStop")
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.v(this, javaClass.simpleName, null, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        // Runs after super and again for each new view. It uses viewLifecycleOwner, so the
        // observers are dropped when the view is destroyed.
        observeViewModel()
    }

    /**
     * Posted to the UI thread, so it can be called from any thread. It is skipped silently when
     * the fragment is detached.
     */
    fun showMessage(message: String) {
        activity?.let {
            it.runOnUiThread {
                Toast.makeText(it, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.toastMessage.observe(viewLifecycleOwner, UnhandledEventObserver { message ->
            showMessage(message)
        })

        viewModel.dialogMessage.observe(viewLifecycleOwner, UnhandledEventObserver {titleAndMessagePair ->
            showOkayDialog(titleAndMessagePair.first, titleAndMessagePair.second)
        })

        viewModel.restErrorDialogInfo.observe(viewLifecycleOwner, UnhandledEventObserver { restErrorDialogInfo ->
            showRestErrorDialog(restErrorDialogInfo)
        })

        // A false value is ignored.
        viewModel.finish.observe(viewLifecycleOwner, UnhandledEventObserver { shouldFinish ->
            if (shouldFinish) {
                finish()
            }
        })
    }

    /**
     * Builds an alert with an optional title, the message, and an OK button that dismisses it.
     */
    private fun showRestErrorDialog(restErrorDialogInfo: RestErrorDialogInfo) {
        val alertBuilder = AlertDialog.Builder(requireContext()).apply {
            restErrorDialogInfo.title?.let {
                setTitle(it)
            }

            setMessage(restErrorDialogInfo.message)
                .setPositiveButton(R.string.global_ok) { dialog, _ ->
                    dialog.dismiss()
                }

            // The more-info button appears only when an extra URL is given. It opens the URL in a
            // browser and closes the dialog.
            restErrorDialogInfo.extraUrl?.let {
                setNeutralButton(R.string.global_more_info) { dialog, _ ->
                    BrowserLauncher.openUrl(it, requireContext())
                    dialog.dismiss()
                }
            }
        }
        alertBuilder.show()
    }
}
