/*
 * Holds the binding of the manual-entry row. create inflates the layout unattached, registers the
 * adapter's rebind callback and wraps the binding's root view.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.OnRebindCallback
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.daldevio.homeonboarding.R

/**
 * The last row of the network list: add a network by hand.
 */
class ManualViewHolder(val binding: ItemSelectNetworkManualBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun create(parent: ViewGroup, callback: OnRebindCallback<ViewDataBinding>): ManualViewHolder {
            // attachToRoot is false because RecyclerView adds the item view itself; the parent
            // only supplies layout params.
            val binding = DataBindingUtil.inflate<ItemSelectNetworkManualBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_select_network_manual,
                parent,
                false
            )
            // Registered once per binding, so the adapter's callback hears every rebind of this
            // row.
            binding.addOnRebindCallback(callback)
            return ManualViewHolder(binding)
        }
    }
}
