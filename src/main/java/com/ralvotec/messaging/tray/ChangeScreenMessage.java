/*
 * Carries the name of a screen to show, which ChangeScreenHandler matches against the constants
 * here.
 */
package com.ralvotec.messaging.tray;

import com.ralvotec.behavior.messaging.IMessage;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ChangeScreenMessage implements IMessage {

    /**
     * Wire values for screen. QUIT calls Screens.quit instead of showing a screen.
     */
    public static final String QUIT = "quit";
    public static final String JUST_UPDATED = "just_updated";
    public static final String QUOTA_EXCEEDED = "quota_exceeded";
    public static final String CONSOLE = "console";
    public static final String BACKUP = "backup";
    public static final String RESTORE = "restore";
    public static final String SETTINGS = "settings";
    public static final String ABOUT = "about";
    public static final String SUPPORT = "support";
    public static final String DOCUMENTATION = "documentation";

    /**
     * Null when the message is built with the no-argument constructor and not set afterwards.
     */
    private String screen;

    /**
     * JAXB needs a public no-argument constructor to unmarshal the message; the screen is then
     * filled in through setScreen.
     */
    public ChangeScreenMessage() {

    }

    public ChangeScreenMessage(String screen) {
        this.screen = screen;
    }

    @Override
    public Class<ChangeScreenHandler> getHandlerClass() {
        return ChangeScreenHandler.class;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

}
