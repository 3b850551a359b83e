/*
 * Keeps listeners in a copy-on-write list, so an add or remove does not disturb a walk over
 * getAll's result; getAll returns the live list itself.
 */
package unnamed;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistryImpl<T> implements ListenerRegistry<T> {

    private final Collection<T> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void add(T listener) {
        listeners.add(listener);
    }

    @Override
    public void remove(T listener) {
        listeners.remove(listener);
    }

    @Override
    public Collection<T> getAll() {
        return listeners;
    }

}
