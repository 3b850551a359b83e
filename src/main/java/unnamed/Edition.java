package unnamed;

/**
 * The edition this program is, from the settings edition.onlineBackup (false by default) and
 * edition.trayLauncher (the program that starts the tray; by default the stand-in in stubs/).
 */
public enum Edition {
    INSTANCE;

    public boolean isOnlineBackup() {
        return Boolean.getBoolean("edition.onlineBackup");
    }

    public String getTrayLauncher() {
        return System.getProperty("edition.trayLauncher", "stubs/isobtray");
    }

}
