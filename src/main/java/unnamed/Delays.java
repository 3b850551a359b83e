package unnamed;

public final class Delays {

    private static final long PAUSE_MILLIS = 10;

    private Delays() {
    }

    public static void waitFor(long millis) {
        Threads.sleep(millis);
    }

    /**
     * A short wait between two checks of a poll loop.
     */
    public static void pause() {
        Threads.sleep(PAUSE_MILLIS);
    }

}
