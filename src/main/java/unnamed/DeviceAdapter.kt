/*
 * A RecyclerView adapter over a fixed list whose rows are built in code as TextViews with 16 dp
 * padding on each side. Each row shows the device name and passes the tapped item to the
 * callbacks.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldevio.base.utility.dpToPx

/**
 * The diffusers a BLE scan found, one row each by name; a tap selects that diffuser.
 */
class DeviceAdapter(
    private val callbacks: ConnectBleCallbacks,
    private val items: List<DeviceItemViewModel>
) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        TextView(parent.context).apply { setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16)) }
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.info.name
        // Set on each bind, replacing the recycled row's previous listener, so a tap reports the
        // item now shown.
        holder.textView.setOnClickListener { callbacks.onDeviceSelected(item) }
    }

    override fun getItemCount() = items.size
}
