/*
 * Single shared holder of the console's stage and its one Screens. The stage is volatile and null
 * until setStage, and runLater queues work onto the JavaFX thread.
 */
package unnamed;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * The console's window; the console's start hands over its stage.
 */
public enum Gui {
    INSTANCE;

    private final Screens screens = new Screens();
    private volatile Stage stage;

    public void runLater(Runnable task) {
        Platform.runLater(task);
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public Screens getScreens() {
        return screens;
    }

}
