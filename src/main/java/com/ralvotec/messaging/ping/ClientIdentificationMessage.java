package com.ralvotec.messaging.ping;

import com.ralvotec.behavior.messaging.IMessage;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Tells the service which client this is, handled by ClientIdentificationHandler.
 */
@XmlRootElement
public class ClientIdentificationMessage implements IMessage {

    private String clientId;

    /**
     * No-arg constructor used by JAXB; it leaves the client id null.
     */
    public ClientIdentificationMessage() {

    }

    public ClientIdentificationMessage(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public Class<ClientIdentificationHandler> getHandlerClass() {
        return ClientIdentificationHandler.class;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

}
