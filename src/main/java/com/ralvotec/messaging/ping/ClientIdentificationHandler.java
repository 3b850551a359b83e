/*
 * Names the conversation after the client ID, registers it with the conversation manager and
 * answers according to the kind of client. The console, the tray launcher and the backup-location
 * provider get a PingResponseMessage, the tray gets the current tray state, and the driver is
 * attached to the driver bridge. A console client may then be sent a StartTrayCommand.
 */
package com.ralvotec.messaging.ping;

import com.ralvotec.behavior.messaging.Conversation;
import com.ralvotec.behavior.messaging.MessageHandler;
import com.ralvotec.messaging.tray.StartTrayCommand;

import unnamed.Durations;
import unnamed.Preferences;
import unnamed.Services;
import unnamed.SocketConstants;
import unnamed.Threads;

public class ClientIdentificationHandler implements MessageHandler<ClientIdentificationMessage> {

    @Override
    public void handle(Conversation conversation, ClientIdentificationMessage clientIdentificationCommand) {
        // The identifier is set before registering, so the switch and the tray checks below read
        // the client ID back from the conversation.
        conversation.setIdentifier(clientIdentificationCommand.getClientId());
        // A rejected registration disconnects, and the client gets no reply.
        if (!Services.INSTANCE.getConversationManager().registerClient(conversation, clientIdentificationCommand.getClientId())) {
            conversation.disconnect();
            return;
        }
        // An ID outside these cases stays registered but gets no reply here.
        switch (conversation.getIdentifier()) {
            case SocketConstants.CONSOLE_CLIENT_ID:
            case SocketConstants.TRAY_LAUNCHER_ID:
            case SocketConstants.NEW_BACKUP_LOCATION_PROVIDER_ID:
                conversation.sendMessage(new PingResponseMessage());
                break;
            case SocketConstants.ISOBTRAY_ID:
                conversation.sendMessage(Services.INSTANCE.getTrayState().toMessage());
                break;
            case SocketConstants.DRIVER_ID:
                Services.INSTANCE.getDriverBridge().attach(conversation);
                break;
        }


        // if there is no tray already open, then open one
        if (SocketConstants.CONSOLE_CLIENT_ID.equals(conversation.getIdentifier())) {
            if (!Services.INSTANCE.getConversationManager().hasClient(SocketConstants.ISOBTRAY_ID)
                    && Preferences.INSTANCE.getLaunchTray()) {
                // wait a moment, then check again before starting the tray
                Threads.sleep(Durations.Standard.Unit.SECOND.millis());

                // The pause blocks the thread running handle. This second check skips the start
                // command if a tray registered in the meantime or the launch preference was turned
                // off.
                if (!Services.INSTANCE.getConversationManager().hasClient(SocketConstants.ISOBTRAY_ID)
                        && Preferences.INSTANCE.getLaunchTray()) {
                    conversation.sendMessage(new StartTrayCommand());
                }
            }
        }
    }
}
