/*
 * Shows the view model's list of new items in a dialog without a title, then keeps trimming the
 * list's height to fit its rows. onCreateView inflates the binding and attaches the adapter.
 * onViewCreated then registers a layout listener on the root that calls adjustHeight after each
 * layout pass.
 */
package com.daldevio.android.whatsnew.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.daldevio.base.utility.dpToPx
import com.daldevio.baseui.dialog.BaseDialogDataBindingFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.WhatsNewAdapter
import unnamed.WhatsNewDialogBinding
import unnamed.WhatsNewDialogViewModel

class WhatsNewDialogFragment : BaseDialogDataBindingFragment<WhatsNewDialogViewModel>() {

    companion object {

        const val EXTRA_STORED_VERSION_CODE = "stored_version_code"

        /**
         * The version code goes into the arguments Bundle, so it is restored along with the
         * fragment when the system recreates it.
         */
        fun newInstance(storedVersionCode: Int): WhatsNewDialogFragment {
            return WhatsNewDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_STORED_VERSION_CODE, storedVersionCode)
                }
            }
        }

        // Shrinks the list to the height of its visible items (plus a small margin) when it is taller.
        private fun adjustHeight(fragment: WhatsNewDialogFragment) {
            val recyclerView = fragment.binding.recyclerView

            val layoutManager = recyclerView.layoutManager
            // Only a LinearLayoutManager offers findLastVisibleItemPosition, so any other manager
            // leaves the height untouched.
            if (layoutManager !is LinearLayoutManager) {
                return
            }

            var totalHeight = 0
            val lastVisible = layoutManager.findLastVisibleItemPosition()
            // The position is -1 when no row is laid out. totalHeight then stays 0, and the limit
            // is just dpToPx(8).
            if (lastVisible >= 0) {
                for (i in 0..lastVisible) {
                    // findViewByPosition returns null for a position that has no attached view,
                    // and that position adds nothing to the sum.
                    val child = layoutManager.findViewByPosition(i)
                    if (child != null) {
                        totalHeight += child.height
                    }
                }
            }

            val recyclerViewHeight = recyclerView.height
            val maxTotalHeight = totalHeight + dpToPx(8)
            // The height only ever shrinks. For example, three 100 px rows give 300 plus
            // dpToPx(8): a 500 px list drops to that, and a 250 px list is left alone. The width
            // is pinned to its current value. The new height starts another layout pass, but the
            // list then equals the limit, so the check fails and no further change follows.
            if (recyclerViewHeight > maxTotalHeight) {
                val layoutParams = recyclerView.layoutParams.apply {
                    height = maxTotalHeight
                    width = recyclerView.width
                }
                recyclerView.layoutParams = layoutParams
            }
        }
    }

    /**
     * Set in onCreateView. adjustHeight reads it, so the layout listener must not be added before
     * then.
     */
    private lateinit var binding: WhatsNewDialogBinding
    override val viewModel by viewModel<WhatsNewDialogViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.binding = WhatsNewDialogBinding.inflate(inflater).apply {
            // Gives data binding the fragment's own lifecycle for observing bound values.
            this.lifecycleOwner = this@WhatsNewDialogFragment
        }

        setupAdapter()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.root.viewTreeObserver.addOnGlobalLayoutListener {
            adjustHeight(this@WhatsNewDialogFragment)
        }
    }

    private fun setupAdapter() {
        // Items are read once, when the adapter is created.
        binding.recyclerView.adapter = WhatsNewAdapter(this, viewModel.getItems())
    }
}
