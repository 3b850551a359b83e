/*
 * A listener view that also lets its owner read every registered listener.
 */
package unnamed;

import java.util.Collection;

public interface ListenerRegistry<T> extends ListenerView<T> {

    Collection<T> getAll();

}
