/*
 * Closes the console window by firing a close request on the GUI stage, from a task queued through
 * Gui's runLater.
 */
package com.ralvotec.messaging.tray;

import com.ralvotec.behavior.messaging.Conversation;
import com.ralvotec.behavior.messaging.MessageHandler;

import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import unnamed.Gui;

public class CloseConsoleHandler implements MessageHandler<CloseConsoleMessage> {

    @Override
    public void handle(Conversation conversation, CloseConsoleMessage closeConsoleCommand) {
        Gui.INSTANCE.runLater(() -> {
            Stage stage = Gui.INSTANCE.getStage();
            // Firing WINDOW_CLOSE_REQUEST runs the stage's close-request handlers, which
            // Stage.close alone would not.
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
        });
    }

}
