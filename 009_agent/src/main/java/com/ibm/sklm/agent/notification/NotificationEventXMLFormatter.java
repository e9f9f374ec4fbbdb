/*
 * Turns a list of events into an XML string using a StAX event writer over an in-memory byte
 * stream. The root NotificationEvents holds one Event per list entry. Each Event has EventCode,
 * EventData and EventDateTime children, plus EventSource and EventTarget host names when those
 * nodes are set. Line breaks and tabs are written as DTD events, whose text the writer emits as
 * given, so they only shape the layout.
 */
package com.ibm.sklm.agent.notification;

import com.ibm.tklm.common.agent.AgentLogger;
import com.ibm.tklm.common.agent.exception.AgentException;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class NotificationEventXMLFormatter implements
		INotificationEventFormatter {

	private static AgentLogger debug = AgentLogger.getInstance();
	private static final String CLASS_NAME = NotificationEventXMLFormatter.class
			.getName();

	public NotificationEventXMLFormatter() {
		super();
	}

	@Override
	public String convertEventInFormat(List<NotificationEvent> events)
			throws AgentException {
		// Stays null when an XMLStreamException occurs; the error is logged and not thrown to the
		// caller.
		String resultString = null;
		String METHOD_NAME = "convertEventInFormat()";
		debug.entry("all", CLASS_NAME, METHOD_NAME);

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();
		try {
			XMLEventWriter xmlEventWriter = xmlOutputFactory
					.createXMLEventWriter(outStream);
			XMLEventFactory eventFactory = XMLEventFactory.newInstance();
			XMLEvent end = eventFactory.createDTD("\n");
			
			StartDocument startDocument = eventFactory.createStartDocument();
			xmlEventWriter.add(startDocument);

			StartElement notificationEventsStartElement = eventFactory
					.createStartElement("", "", "NotificationEvents");
			xmlEventWriter.add(notificationEventsStartElement);
			xmlEventWriter.add(end);

			// An empty list yields only the XML declaration and the root element.
			for (NotificationEvent event : events) {
				StartElement eventsStartElement = eventFactory
						.createStartElement("", "", "Event");
				xmlEventWriter.add(eventsStartElement);
				xmlEventWriter.add(end);

				createNode(xmlEventWriter, "EventCode", event.getEventCode());

				createNode(xmlEventWriter, "EventData", event.getEventData());
				
				createNode(xmlEventWriter, "EventDateTime",
						event.getEventDateTime());
				
				
				debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
						"event.getEventDateTime()= " + event.getEventDateTime());

				if (event.getEventSourceMMInstance() != null) {
					createNode(xmlEventWriter, "EventSource", event
							.getEventSourceMMInstance().getIpHostname());
				}
				if (event.getEventTargetMMInstance() != null) {
					
					createNode(xmlEventWriter, "EventTarget", event
							.getEventTargetMMInstance().getIpHostname());
				}
				// For one event with code C, data D, time T and only a source S, the output is
				// <Event>, a line break, tab-indented lines for EventCode, EventData,
				// EventDateTime and EventSource, then </Event> with no line break after it.
				xmlEventWriter.add(eventFactory.createEndElement("", "", "Event"));
			}
			
			xmlEventWriter.add(eventFactory.createEndElement("", "", "NotificationEvents"));
			xmlEventWriter.add(end);
			xmlEventWriter.add(eventFactory.createEndDocument());
			xmlEventWriter.close();
			// The bytes are decoded with the platform default charset.
			resultString = new String(outStream.toByteArray());
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Events formatted successfully");

		} catch (XMLStreamException e) {
			debug.trace("AGENT", CLASS_NAME, METHOD_NAME,
					"Unable to create XML for Notification Events", e);
		}

		debug.exit("all", CLASS_NAME, METHOD_NAME);
		return resultString;
	}

	/**
	 * Writes one child as a tab, the start tag, the value as text, the end tag and a line break;
	 * for example, name EventCode with value C gives a tab, <EventCode>C</EventCode> and a
	 * newline.
	 */
	private void createNode(XMLEventWriter eventWriter, String name,
			String value) throws XMLStreamException {

		XMLEventFactory eventFactory = XMLEventFactory.newInstance();
		XMLEvent end = eventFactory.createDTD("\n");
		XMLEvent tab = eventFactory.createDTD("\t");
		// Create Start node
		StartElement sElement = eventFactory.createStartElement("", "", name);
		eventWriter.add(tab);
		eventWriter.add(sElement);
		// Create Content
		Characters characters = eventFactory.createCharacters(value);
		eventWriter.add(characters);
		// Create End node
		EndElement eElement = eventFactory.createEndElement("", "", name);
		eventWriter.add(eElement);
		eventWriter.add(end);

	}
}
