/*
 * Something that hands out a view for adding and removing its listeners.
 */
package unnamed;

public interface Listenable<T> {

    ListenerView<T> getListenerRegistry();

}
