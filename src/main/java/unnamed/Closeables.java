package unnamed;

public final class Closeables {

    private Closeables() {
    }

    /**
     * Closes each one that is not null, going on past any that fails.
     */
    public static void closeAll(AutoCloseable... closeables) {
        for (AutoCloseable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                    // already closed or broken: nothing is left to release
                }
            }
        }
    }

}
