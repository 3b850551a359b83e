package com.ralvotec.messaging.tray;

import com.ralvotec.behavior.messaging.IMessage;
import com.ralvotec.behavior.messaging.MessageHandler;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The tray state that the tray is told when it identifies. The tray program, which is not part of
 * this code, handles it, so no handler here is registered for it.
 */
@XmlRootElement
public class TrayStateMessage implements IMessage {

    private boolean enabled;

    /**
     * No-arg constructor used by JAXB.
     */
    public TrayStateMessage() {

    }

    public TrayStateMessage(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Class<MessageHandler> getHandlerClass() {
        return MessageHandler.class;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
