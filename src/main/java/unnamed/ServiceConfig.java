package unnamed;

/**
 * The service's commands, from settings; INSTALL is the setting service.install, by default the
 * stand-in in stubs/.
 */
public enum ServiceConfig {
    INSTALL("service.install", "stubs/install-service");

    private final String setting;
    private final String defaultCommand;

    ServiceConfig(String setting, String defaultCommand) {
        this.setting = setting;
        this.defaultCommand = defaultCommand;
    }

    public String getCommand() {
        return System.getProperty(setting, defaultCommand);
    }

}
