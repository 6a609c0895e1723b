/*
 * Base RecyclerView adapter for data-bound rows that sends all binding through bindItem and turns
 * bindings' own rebind requests into item-change notifications. The layout id doubles as the view
 * type, so onCreateViewHolder inflates that layout and hooks the shared rebind callback. When a
 * binding wants to rebind, the callback posts notifyItemChanged with a private token.
 * onBindViewHolder then skips bindItem for token-only payloads and only flushes pending bindings.
 */
package com.daldevio.baseui.adapter

import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import unnamed.BindingRebindCallback

abstract class BaseDataBoundRecyclerAdapter<T : ViewDataBinding> :
    RecyclerView.Adapter<BaseDataBoundRecyclerViewHolder<T>>() {
    abstract fun getItemLayoutId(position: Int): Int

    abstract fun bindItem(
        holder: BaseDataBoundRecyclerViewHolder<T>,
        position: Int,
        payloads: List<Any?>,
    )

    /**
     * Rows with the same layout id share a view type and recycled holders, and the id reaches the
     * holder factory as viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return getItemLayoutId(position)
    }

    private val rebindCallback =
        object : BindingRebindCallback() {
            // Returning true lets the binding rebind itself in place right away; returning false
            // cancels that rebind, and the notified item is rebound later in onBindViewHolder.
            override fun onPreBind(binding: ViewDataBinding): Boolean {
                val viewToTrigger = attachedRecyclerView ?: return true

                if (viewToTrigger.isComputingLayout) {
                    // if we are in a computing layout phase and update item position
                    // the recyclerview may receive an update and throw and exception.
                    // Death pit: ISE "Cannot call this method while RecyclerView is computing a layout or scrolling"
                    return true
                }

                val position =
                    viewToTrigger.getChildAdapterPosition(binding.root)
                // A view that has no adapter position simply rebinds in place instead of being
                // notified.
                if (position == RecyclerView.NO_POSITION) {
                    return true
                }

                notifyItemChanged(position, payloadToken)
                return false
            }
        }
    /**
     * Comparison is by identity, so [token] gives false and [token, "x"] gives true.
     */
    fun hasNonTokenPayload(payloads: List<Any?>): Boolean {
        for (p in payloads) {
            if (p !== payloadToken) return true
        }
        return false
    }
    /**
     * The token payload notification which indicates a {@link dataBinding} change.
     */
    private val payloadToken = Any()
    /**
     * While this is null, the rebind callback lets bindings update in place.
     */
    private var attachedRecyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attachedRecyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        attachedRecyclerView = null
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseDataBoundRecyclerViewHolder<T> {
        val holder =
            BaseDataBoundRecyclerViewHolder.create<T>(
                parent = parent,
                viewType = viewType,
            )

        holder.binding.addOnRebindCallback(rebindCallback)
        return holder
    }

    override fun onBindViewHolder(
        holder: BaseDataBoundRecyclerViewHolder<T>,
        position: Int,
        payloads: MutableList<Any?>,
    ) {
        // Empty payloads mean a full bind. Token-only payloads skip bindItem. Mixed payloads pass
        // the whole list, token included.
        if (payloads.isEmpty() || hasNonTokenPayload(payloads)) {
            bindItem(holder, position, payloads)
        }

        holder.binding.executePendingBindings()
    }

    final override fun onBindViewHolder(
        holder: BaseDataBoundRecyclerViewHolder<T>,
        position: Int,
    ) {
        // The three-argument override never calls this one, so subclasses can only bind through
        // bindItem.
        throw IllegalArgumentException("just overridden to make final.")
    }
}
