/*
 * Records whether any ping response reached this handler instance: handle sets the flag, nothing
 * clears it, and isPongReceived reads it.
 */
package com.ralvotec.messaging.ping;

import com.ralvotec.behavior.messaging.Conversation;
import com.ralvotec.behavior.messaging.MessageHandler;

public class PingResponseHandler implements MessageHandler<PingResponseMessage> {

    private boolean pongReceived = false;

    @Override
    public void handle(Conversation conversation, PingResponseMessage pongCommand) {
        pongReceived = true;
    }

    public boolean isPongReceived() {
        return pongReceived;
    }
}
