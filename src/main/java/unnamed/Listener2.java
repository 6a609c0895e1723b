/*
 * Callback interface that receives each ListenerEvent through onEvent.
 */
package unnamed;

public interface Listener2 {
    void onEvent(ListenerEvent event);
}
