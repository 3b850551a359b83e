package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handlers kept by their class, so that a message reaches the handlers of its handler class.
 */
public class HandlerRegistry<T> implements ListenerView<T> {

    private final Map<Class<?>, Collection<T>> handlers = new ConcurrentHashMap<>();

    /**
     * The live collection of that class's handlers; it may be changed while it is walked.
     */
    public Collection<T> handlersFor(Class<?> handlerClass) {
        return handlers.computeIfAbsent(handlerClass, key -> new CopyOnWriteArrayList<>());
    }

    @Override
    public void add(T handler) {
        handlersFor(handler.getClass()).add(handler);
    }

    @Override
    public void remove(T handler) {
        handlersFor(handler.getClass()).remove(handler);
    }

}
