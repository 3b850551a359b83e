/*
 * JAXB root element for a ping, dispatched to PingHandler, which answers with a
 * PingResponseMessage.
 */
package com.ralvotec.messaging.ping;

import com.ralvotec.behavior.messaging.IMessage;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PingMessage implements IMessage {

    @Override
    public Class<PingHandler> getHandlerClass() {
        return PingHandler.class;
    }

}
