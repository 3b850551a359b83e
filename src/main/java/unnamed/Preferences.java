package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The user's stored preferences, read from a properties file (the setting preferences.file, by
 * default .messaging-preferences.properties in the user's home); a preference that is not stored
 * has its default.
 */
public final class Preferences {

    public static final Preferences INSTANCE = new Preferences();
    public static final Preference TRAY_ENABLED = new Preference("trayEnabled", "true");
    private static final Preference LAUNCH_TRAY = new Preference("launchTray", "true");
    private static final Preference VERSION = new Preference("version", "1.0");

    private Preferences() {
    }

    public Preference getVersion() {
        return VERSION;
    }

    public boolean getLaunchTray() {
        return LAUNCH_TRAY.get();
    }

    public static final class Preference {

        private final String key;
        private final String defaultValue;

        private Preference(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getValue() {
            Properties stored = new Properties();
            Path file = Path.of(System.getProperty("preferences.file",
                    System.getProperty("user.home") + "/.messaging-preferences.properties"));
            try (Reader reader = Files.newBufferedReader(file)) {
                stored.load(reader);
            } catch (IOException ex) {
                // nothing stored yet: every preference has its default
            }
            return stored.getProperty(key, defaultValue);
        }

        public boolean get() {
            return Boolean.parseBoolean(getValue());
        }
    }

}
