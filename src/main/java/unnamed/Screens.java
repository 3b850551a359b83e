/*
 * Each show method replaces the scene on Gui's stage with a 480 by 320 view of text lines stacked
 * 8 pixels apart, so Gui.setStage must be called first. quit ends the JavaFX application.
 */
package unnamed;

import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * The console's screens, each a plain view on the console's stage. Call them on the FX thread.
 */
public class Screens {

    public void quit() {
        Platform.exit();
    }

    public void showQuotaExceeded() {
        show("Quota exceeded");
    }

    public void showConsole() {
        show("Console");
    }

    public void showBackup() {
        show("Backup");
    }

    public void showRestore() {
        show("Restore");
    }

    public void showSettings() {
        show("Settings");
    }

    public void showAbout() {
        show("About");
    }

    public void showSupport() {
        show("Support");
    }

    public void showDocumentation() {
        show("Documentation");
    }

    /**
     * For version 2.1 and the notes "Faster backups", the view reads Just updated, Version 2.1,
     * Faster backups, one line each.
     */
    public void showJustUpdated(String version, String releaseNotes) {
        show("Just updated", "Version " + version, releaseNotes);
    }

    private void show(String... lines) {
        VBox view = new VBox(8, Stream.of(lines).map(Text::new).toArray(Node[]::new));
        Gui.INSTANCE.getStage().setScene(new Scene(view, 480, 320));
    }

}
