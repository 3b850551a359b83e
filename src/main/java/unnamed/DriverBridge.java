/*
 * Holds one conversation in a volatile field, so one attached on one thread is seen by readers on
 * others; it is null until attached.
 */
package unnamed;

import com.ralvotec.behavior.messaging.Conversation;

/**
 * Keeps the driver's conversation.
 */
public class DriverBridge {

    private volatile Conversation conversation;

    public void attach(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }

}
