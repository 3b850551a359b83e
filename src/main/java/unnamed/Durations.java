/*
 * Time constants in milliseconds: Unit.SECOND is 1000, so RECONNECT_DELAY is one second, and
 * Timeouts builds its ten-second default from the same unit.
 */
package unnamed;

public final class Durations {

    public static final long RECONNECT_DELAY = Standard.Unit.SECOND.millis();

    private Durations() {
    }

    public interface Standard {

        enum Unit {
            SECOND(1000L);

            private final long millis;

            Unit(long millis) {
                this.millis = millis;
            }

            public long millis() {
                return millis;
            }
        }
    }

}
