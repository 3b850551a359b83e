package unnamed;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Processes {

    private static final Logger LOGGER = LogManager.getLogger(Processes.class);

    private Processes() {
    }

    /**
     * Starts the program without waiting for it; its output goes where this program's goes.
     */
    public static void start(String program) {
        try {
            new ProcessBuilder(program).inheritIO().start();
        } catch (IOException ex) {
            LOGGER.error("Could not start " + program, ex);
        }
    }

}
