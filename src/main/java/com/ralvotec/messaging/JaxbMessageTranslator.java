/*
 * Converts messages to and from XML text with JAXB. The constructor builds one context for the
 * seven message classes. serialize writes a message as an XML fragment on one line, and
 * deserialize reads such text back, giving null for text JAXB rejects.
 */
package com.ralvotec.messaging;

import com.ralvotec.behavior.messaging.Conversation;
import com.ralvotec.behavior.messaging.IMessage;
import com.ralvotec.behavior.messaging.MessageTranslator;
import com.ralvotec.messaging.ping.ClientIdentificationMessage;
import com.ralvotec.messaging.ping.PingMessage;
import com.ralvotec.messaging.ping.PingResponseMessage;
import com.ralvotec.messaging.tray.ChangeScreenMessage;
import com.ralvotec.messaging.tray.CloseConsoleMessage;
import com.ralvotec.messaging.tray.StartTrayCommand;
import com.ralvotec.messaging.tray.TrayStateMessage;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import unnamed.SocketConstants;

/**
 * Writes every message as one line of XML and reads it back.
 */
public class JaxbMessageTranslator implements MessageTranslator {

	private final JAXBContext context;

	public JaxbMessageTranslator()
	{
		try {
			// Only these classes, and types they refer to, are known to the context; if it cannot
			// be built, construction fails with IllegalStateException.
			context = JAXBContext.newInstance(PingMessage.class, PingResponseMessage.class, ClientIdentificationMessage.class,
					ChangeScreenMessage.class, CloseConsoleMessage.class, StartTrayCommand.class, TrayStateMessage.class);
		} catch(JAXBException ex) {
			throw new IllegalStateException("Could not create the message context", ex);
		}
	}

	@Override
	public String serialize(IMessage message, Conversation conversation)
	{
		try {
			// A fresh marshaller per call, since JAXB marshallers must not be shared between
			// threads while the context may be.
			Marshaller marshaller = context.createMarshaller();
			// Fragment mode leaves out the XML declaration, so the text starts directly with the
			// message's root element.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			StringWriter writer = new StringWriter();
			marshaller.marshal(message, writer);
			// A newline ends a message, so one inside a value travels as a character reference.
			return writer.toString().replace(SocketConstants.NEWLINE, "&#10;");
		} catch(JAXBException ex) {
			throw new IllegalArgumentException("Could not serialize " + message, ex);
		}
	}

	@Override
	public IMessage deserialize(String rawMessage, Conversation conversation)
	{
		try {
			// Malformed XML or an unknown root element makes JAXB throw, and the caller gets null.
			return (IMessage) context.createUnmarshaller().unmarshal(new StringReader(rawMessage));
		} catch(JAXBException ex) {
			return null;
		}
	}
}
