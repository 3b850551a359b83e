/*
 * Acts on a screen-change request in one of three ways fixed at construction: forward it to the
 * console, display the named screen, or only record that one arrived. Display work is queued
 * through Gui's runLater, where the screen name from ChangeScreenMessage picks a Screens method.
 * JUST_UPDATED also fetches release notes before showing its screen.
 */
package com.ralvotec.messaging.tray;

import com.ralvotec.behavior.messaging.Conversation;
import com.ralvotec.behavior.messaging.MessageHandler;
import com.ralvotec.model.UpdateDetails;

import java.util.Arrays;

import unnamed.DefaultUpdateBackend;
import unnamed.Edition;
import unnamed.Gui;
import unnamed.Preferences;
import unnamed.Services;
import unnamed.UpdateBackend;

public class ChangeScreenHandler implements MessageHandler<ChangeScreenMessage> {

    /**
     * Values for the context argument. Any other value makes handle throw IllegalStateException,
     * but only when a message arrives, not at construction.
     */
    public static final int CONTEXT_FORWARD = 0;
    public static final int CONTEXT_DISPLAY = 1;
    public static final int CONTEXT_MARK = 2;

    private final int context;

    /**
     * Set by the first message in CONTEXT_MARK and never cleared; the other contexts leave it
     * false.
     */
    private boolean marked = false;

    public ChangeScreenHandler(int context) {
        this.context = context;
    }

    @Override
    public void handle(Conversation conversation, ChangeScreenMessage changeScreenCommand) {
        switch (context) {
            case CONTEXT_FORWARD:
                // When sendToConsole reports true this conversation is disconnected. Otherwise the same
                // command is sent back on this conversation.
                if (Services.INSTANCE.getConversationManager().sendToConsole(changeScreenCommand)) {
                    conversation.disconnect();
                } else {
                    conversation.sendMessage(changeScreenCommand);
                }

                break;
            case CONTEXT_DISPLAY:
                Gui.INSTANCE.runLater(() -> {
                    // Screen names are compared with the ChangeScreenMessage constants. Any other
                    // non-null name falls to the default and shows the console.
                    switch (changeScreenCommand.getScreen()) {
                        case ChangeScreenMessage.QUIT:
                            Gui.INSTANCE.getScreens().quit();
                            return;
                        case ChangeScreenMessage.QUOTA_EXCEEDED:
                            Gui.INSTANCE.getScreens().showQuotaExceeded();
                            return;
                        case ChangeScreenMessage.CONSOLE:
                            Gui.INSTANCE.getScreens().showConsole();
                            return;
                        case ChangeScreenMessage.BACKUP:
                            Gui.INSTANCE.getScreens().showBackup();
                            return;
                        case ChangeScreenMessage.RESTORE:
                            Gui.INSTANCE.getScreens().showRestore();
                            return;
                        case ChangeScreenMessage.SETTINGS:
                            Gui.INSTANCE.getScreens().showSettings();
                            return;
                        case ChangeScreenMessage.ABOUT:
                            Gui.INSTANCE.getScreens().showAbout();
                            return;
                        case ChangeScreenMessage.SUPPORT:
                            Gui.INSTANCE.getScreens().showSupport();
                            return;
                        case ChangeScreenMessage.DOCUMENTATION:
                            Gui.INSTANCE.getScreens().showDocumentation();
                            return;
                        case ChangeScreenMessage.JUST_UPDATED:
                            // The version is read inside the queued task, so it is the value at
                            // display time.
                            String version = Preferences.INSTANCE.getVersion().getValue();
                            UpdateBackend updateBackend = new DefaultUpdateBackend();
                            // Stays empty if building the details or fetching the notes throws, so
                            // showJustUpdated still runs.
                            String releaseNotes = "";
                            try {
                                UpdateDetails updateDetails = new UpdateDetails();
                                // The notes URL is chosen by edition and ends with the current
                                // version string taken from preferences.
                                updateDetails.setReleaseNotesUrl(Arrays.asList(Edition.INSTANCE.isOnlineBackup()
                                        ? "http://updates.example/onlinebackup/updates/notes." + version
                                        : "http://updates.example/filehopper/updates/notes." + version));
                                releaseNotes = updateBackend.getReleaseNotes(updateDetails);
                            } catch (Exception e) {
                                // the screen is shown without release notes
                            }
                            Gui.INSTANCE.getScreens().showJustUpdated(version, releaseNotes);
                            return;
                        default:
                            Gui.INSTANCE.getScreens().showConsole();
                    }
                });
                break;
            case CONTEXT_MARK:
                // Only records the event; nothing is sent or shown, and isMarked lets the caller
                // check afterwards.
                marked = true;
                break;
            default:
                // Reached only if the constructor was given a value other than the three
                // constants.
                throw new IllegalStateException("Unknown context: " + context);
        }
    }

    public boolean isMarked() {
        return marked;
    }
}
