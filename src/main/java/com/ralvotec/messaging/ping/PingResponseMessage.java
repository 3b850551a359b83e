/*
 * JAXB root element for a ping reply, sent by PingHandler and ClientIdentificationHandler and
 * dispatched to PingResponseHandler.
 */
package com.ralvotec.messaging.ping;

import com.ralvotec.behavior.messaging.IMessage;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PingResponseMessage implements IMessage {

    @Override
    public Class<PingResponseHandler> getHandlerClass() {
        return PingResponseHandler.class;
    }

}
