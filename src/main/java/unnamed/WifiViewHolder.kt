/*
 * Holds one row of the network selection list. create inflates the item layout through data
 * binding, registers the caller's rebind callback on that binding, and wraps the binding in a new
 * holder.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.OnRebindCallback
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.daldevio.homeonboarding.R

class WifiViewHolder(val binding: ItemSelectNetworkBleBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun create(parent: ViewGroup, callback: OnRebindCallback<ViewDataBinding>): WifiViewHolder {
            // attachToParent is false because RecyclerView adds the row view to the parent itself.
            val binding = DataBindingUtil.inflate<ItemSelectNetworkBleBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_select_network_ble,
                parent,
                false
            )
            // Each new binding gets the callback added, so every holder made here reports its
            // rebinds to the callback it was given.
            binding.addOnRebindCallback(callback)
            return WifiViewHolder(binding)
        }
    }
}
