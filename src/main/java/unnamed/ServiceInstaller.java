package unnamed;

import java.io.File;
import java.io.IOException;

public final class ServiceInstaller {

    private ServiceInstaller() {
    }

    /**
     * Runs the install command, its words split at spaces, and waits for it to end.
     */
    public static void install(String command) throws IOException, InterruptedException {
        new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor();
    }

    public static final class Paths {

        private Paths() {
        }

        public static final class Service {

            /**
             * The installed service program, from the setting service.binary.
             */
            public static final File BINARY = new File(System.getProperty("service.binary", "target/messaging.jar"));

            private Service() {
            }
        }
    }

}
