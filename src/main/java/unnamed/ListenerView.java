package unnamed;

/**
 * What a caller is handed of a set of listeners: it may add and remove its own.
 */
public interface ListenerView<T> {

    void add(T listener);

    void remove(T listener);

}
