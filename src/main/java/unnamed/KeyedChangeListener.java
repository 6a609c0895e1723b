/*
 * Applies list edits to a tree of ItemHost nodes. Range inserts, range moves and item replacements
 * act on the current node, while clearing empties the root's children. After the inherited
 * applyChanges runs, the root's owner, when there is one, is told that applying has ended.
 */
package unnamed;

public final class KeyedChangeListener extends NodeApplier
{
    public static final int $stable = 0;
    
    public KeyedChangeListener(final ItemHost itemHost) {
        super(itemHost);
    }
    
    @Override
    public void insertRange(final int n, final int n2) {
        ((ItemHost)this.getCurrent()).insertRange(n, n2);
    }
    
    @Override
    public void moveRange(final int n, final int n2, final int n3) {
        ((ItemHost)this.getCurrent()).moveRange(n, n2, n3);
    }
    
    @Override
    public void insertItem(final int n, final Object o) {
        this.bindItem(n, (ItemHost)o);
    }
    
    @Override
    public void applyChanges() {
        // The superclass runs first, so the owner is told only after the base class has finished
        // its own work.
        super.applyChanges();
        final NodeOwner owner = ((ItemHost)this.getRoot()).getOwner();
        if (owner != null) {
            owner.onEndApplyChanges();
        }
    }
    
    @Override
    public void replaceItem(final int n, final Object o) {
        this.setItem(n, (ItemHost)o);
    }
    
    @Override
    public void clearItems() {
        ((ItemHost)this.getRoot()).clearChildren();
    }
    
    public void setItem(final int n, final ItemHost itemHost) {
        ((ItemHost)this.getCurrent()).setChild(n, itemHost);
    }
    
    public void bindItem(final int n, final ItemHost itemHost) {
    }
}
