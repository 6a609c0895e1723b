/*
 * Shows a list of network items plus one trailing row for creating a network manually, using
 * data-binding view holders. Every holder is created with a shared rebind callback. When a binding
 * tries to rebind itself outside a layout pass, the callback cancels that rebind and requests an
 * item change with a private marker payload, so the update comes back through onBindViewHolder.
 * There, a marker-only payload just runs pending bindings, and any other payload list also resets
 * the view and item.
 */
package unnamed

import android.view.ViewGroup
import androidx.databinding.OnRebindCallback
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class NetworkListAdapter(
    private val view: DeviceInfoPresenter,
    private val items: List<SelectNetworkItemViewModel>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only while attached, so a detached adapter lets bindings rebind themselves normally.
     */
    private var recyclerView: RecyclerView? = null

    // Cancels a binding's own rebind outside of layout and routes it through the adapter instead.
    private val callback = object : OnRebindCallback<ViewDataBinding>() {
        override fun onPreBind(binding: ViewDataBinding): Boolean {
            recyclerView?.let { rv ->
                if (!rv.isComputingLayout) {
                    // NO_POSITION means the root is not a child with a known adapter position, so
                    // the rebind proceeds as usual.
                    val pos = rv.getChildAdapterPosition(binding.root)
                    if (pos != RecyclerView.NO_POSITION) {
                        // rebind as an item update carrying the placeholder marker
                        notifyItemChanged(pos, placeholderMarker)
                        // Returning false cancels this rebind; the dirty binding is flushed later
                        // by executePendingBindings in onBindViewHolder.
                        return false
                    }
                }
            }
            return true
        }
    }

    companion object {
        private val placeholderMarker = Any()
        private const val WIFI_AP_VIEW_TYPE = 1
        private const val MANUAL_NETWORK_VIEW_TYPE = 2
    }

    private fun List<Any>.containsNonPlaceholder(): Boolean =
        any { it != placeholderMarker }

    /**
     * For example, an empty list or [marker, "x"] gives true, while [marker] gives false.
     */
    fun List<Any>.isFullRebind(): Boolean =
        isEmpty() || containsNonPlaceholder()

    override fun getItemCount(): Int {
        // extra one for Manual Network Creator
        return items.size + 1
    }

    /**
     * With 3 items, positions 0 to 2 are access points and position 3 is the manual row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == items.size) MANUAL_NETWORK_VIEW_TYPE else WIFI_AP_VIEW_TYPE
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            WIFI_AP_VIEW_TYPE -> WifiViewHolder.create(parent, callback)
            else -> ManualViewHolder.create(parent, callback)
        }

    // all binding happens in the overload with payloads
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        require(false) { "just overridden to make final." }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        if (getItemViewType(position) == WIFI_AP_VIEW_TYPE) {
            (holder as WifiViewHolder).let {
                if (payloads.isFullRebind()) {
                    it.binding.setView(view)
                    // we can use index safely here
                    it.binding.setItem(items[position])
                }
                // payloads will have placeholder marker, but it work the same way.
                it.binding.executePendingBindings()
            }
        } else {
            (holder as ManualViewHolder).let {
                if (payloads.isFullRebind()) {
                    it.binding.setView(view)
                }
                it.binding.executePendingBindings()
            }
        }
    }

}
