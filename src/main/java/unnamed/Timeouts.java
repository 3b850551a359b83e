package unnamed;

public final class Timeouts {

    private final long millis;

    private Timeouts(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }

    public static final class Defaults {

        private Defaults() {
        }

        public static final class Formatter {

            /**
             * How long the service waits after the tray left before it closes the console; the
             * setting closeConsoleDelay (milliseconds) changes it.
             */
            public static final Timeouts CLOSE_CONSOLE_DELAY =
                    new Timeouts(Long.getLong("closeConsoleDelay", 10 * Durations.Standard.Unit.SECOND.millis()));

            private Formatter() {
            }

            public static String format(long millis) {
                return millis + " ms";
            }
        }
    }

}
