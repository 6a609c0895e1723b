/*
 * Binds one row of a data-binding list, giving the layout the shared view object and the list item
 * at the row's position.
 */
package unnamed

class SelectRoomItem(view: ViewProvider, data: ItemList) :
    ItemBase(R.layout.item_select_room, view, data) {
    override fun bind(holder: ItemHolder, position: Int, payloads: MutableList<Any>) {
        val binding = holder.binding as BindingViewHolder
        binding.setVariable(BR.view, view)
        binding.setVariable(BR.data, data[position])
    }
}
