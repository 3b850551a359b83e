/*
 * Answers each ping with a PingResponseMessage on the same conversation, except on the
 * conversation identified as the tray, which gets no reply.
 */
package com.ralvotec.messaging.ping;

import com.ralvotec.behavior.messaging.Conversation;
import com.ralvotec.behavior.messaging.MessageHandler;

import unnamed.SocketConstants;

public class PingHandler implements MessageHandler<PingMessage> {

    @Override
    public void handle(Conversation conversation, PingMessage pingCommand) {
        if (SocketConstants.ISOBTRAY_ID.equals(conversation.getIdentifier())) {
            return;
        }
        conversation.sendMessage(new PingResponseMessage());
    }

}
