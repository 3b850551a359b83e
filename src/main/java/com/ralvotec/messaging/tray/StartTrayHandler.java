/*
 * Starts the edition's tray launcher process on every command. ClientIdentificationHandler checks
 * for an existing tray before it sends one.
 */
package com.ralvotec.messaging.tray;

import com.ralvotec.behavior.messaging.Conversation;
import com.ralvotec.behavior.messaging.MessageHandler;

import unnamed.Edition;
import unnamed.Processes;

public class StartTrayHandler implements MessageHandler<StartTrayCommand> {

    @Override
    public void handle(Conversation conversation, StartTrayCommand startTrayCommand) {
        Processes.start(Edition.INSTANCE.getTrayLauncher());
    }

}
