package unnamed

import android.app.Activity
import android.view.MotionEvent
import android.view.ViewTreeObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Monitors scroll state
 * @param stateMachine  the state machine to monitor for scroll driven events
 * @param coroutineScope the coroutine scope to use when observing for scroll events
 *
 * */
class ScrollStateMonitor(
    override val stateMachine: DiffuserStateMachine,
    private val coroutineScope: LoggingCoroutineScope
) : DiffuserScrollMonitor {

    companion object {

        /**
         * Every view tree event restarts this wait, so the cancel touch is sent only after 1000 ms
         * with no further event.
         */
        private const val SCROLL_DEBOUNCE_MILLISECONDS = 1000L
        // the scroll debounce milliseconds
    }

    // the pending job that runs an action on the current activity
    private var refreshJob: Job? = null

    // the root view tree observer for the activity
    private var viewTreeObserver: ViewTreeObserver? = null

    /**
     * Listener for view tree events such as onDraw, onGlobalLayout, onScrollChanged
     * While active, it runs the given action on each of these events.
     */
    class ViewTreeListener (private var action :  () -> Unit) :
        ViewTreeObserver.OnScrollChangedListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnDrawListener
    {

        // the view tree observer that we are monitoring for events
        private var observedViewTree : ViewTreeObserver? = null
        // whether we are actively monitoring
        private var active  = false

        fun attach(viewTreeObserver: ViewTreeObserver) {
            // Attaching to the same observer again only reactivates the listener, so it is never
            // registered twice on one observer.
            if(viewTreeObserver != observedViewTree) {
                detach()
                observedViewTree = viewTreeObserver
                viewTreeObserver.addOnScrollChangedListener(this)
                viewTreeObserver.addOnGlobalLayoutListener(this)
                viewTreeObserver.addOnDrawListener(this)
            }
            active = true
        }

        fun detach() {
            active = false
            observedViewTree?.let {
                it.removeOnScrollChangedListener(this)
                it.removeOnGlobalLayoutListener(this)
                it.removeOnDrawListener(this)
            }
            observedViewTree = null
        }

        // Unlike detach, this leaves the listeners registered and only ignores their events until
        // attach is called again.
        fun deactivate() {
            active = false
        }

        override fun onDraw() {
            if (active)action()
        }
        override fun onGlobalLayout() {
            if (active) action()
        }
        override fun onScrollChanged() {
            if (active) action()
        }
    }

    override val scrollState: RenderContext = RenderContext.Enabled

    // the listener for view tree events
    private var scrollListener = ViewTreeListener {
        dispatchTouchToActivity()
    }


    init {

        // attach the listeners once a scroll event has settled
        coroutineScope.launch(Dispatchers.Main) {

            stateMachine.scrollEvents().collect {
            when(it) {
                is ScrollEvent.ScrollEventSettled -> {
                    // A non-null viewTreeObserver in attachListeners turns repeated settled events
                    // into no-ops.
                    if(it.isSettled()) attachListeners()
                } else -> { }}}
        }

        // detach the listeners when the state machine is initialized
        coroutineScope.launch(Dispatchers.Main) {

            stateMachine.stateUpdates().collect {
            when(it) {
                is Initialize  -> { detachListeners(forceClear = true) }
                else -> {  }
            }
            }
        }
    }

    /**
     * Enables scroll monitoring on the state machine
     * */
    override suspend fun enableMonitoring() {
        stateMachine.setScrollEnabled(true)
    }

    /**
     * if the state machine is in the rendering state, sends it the activate action
     * */
    override suspend fun activateIfRendering () {
        val currentState = stateMachine.currentState()
        if (currentState is RenderingStepState) {
            stateMachine.onEvent(DiffuserAction.ActivateAction)
        }
    }

    /**
     * after a short delay, deactivates the listeners, dispatches a cancel touch event to the current activity
     * and posts the reset action
     * */
    private fun dispatchTouchToActivity() {
        launchOnActivity {
            // Only deactivates the listener. Clearing viewTreeObserver lets the next settled
            // scroll reattach, which reactivates the same registration.
            detachListeners(forceClear = false)
            ActivityViews.rootView(it)
                .dispatchTouchEvent(
                    MotionEvent
                        .obtain(
                            0L, 0L,
                            MotionEvent.ACTION_CANCEL,
                            0.0f, 0.0f, 0
                        )
                )

            // onEvent suspends, and onReady runs as a plain callback on the UI thread, so it is
            // sent from a new coroutine.
            coroutineScope.launch {
                stateMachine.onEvent(DiffuserAction.ResetAction)
            }
        }
    }

    /**
     * attempt to run an action on the current activity after the debounce delay,
     * cancelling any action still pending
     * */
    private fun launchOnActivity(onReady : (old : Activity) -> Unit) {
        // Cancelling the pending job restarts the debounce, so only the last call in a burst runs
        // onReady.
        refreshJob?.cancel()
        refreshJob = coroutineScope.launch(Dispatchers.IO) {
            delay(SCROLL_DEBOUNCE_MILLISECONDS)
            // The activity is read after the delay, so onReady gets whichever activity is current
            // then. If none is current, the action is dropped.
            val activity = RWDApplicationLifecycleTracker.currentActivity() ?: return@launch
            activity.runOnUiThread { onReady(activity) }
        }
    }

    private fun attachListeners() {
        if (viewTreeObserver == null) {
            RWDApplicationLifecycleTracker.currentActivity()
                ?.let { ActivityViews.rootView(it) }
                ?.viewTreeObserver
                ?.also {
                    scrollListener.attach(it)
                    viewTreeObserver = it
                }
        }
    }

    private fun detachListeners(forceClear : Boolean) {
        // Only Initialize removes the listeners from the observer. The scroll-driven path merely
        // deactivates them.
        if (forceClear) {
            scrollListener.detach()
        } else {
            scrollListener.deactivate()
        }
        viewTreeObserver = null
        // Also drops any debounced dispatch still waiting, so no cancel touch or reset follows a
        // detach.
        refreshJob?.cancel()
        this.refreshJob = null
    }

}
