package com.ibm.tklm.password.policy;

import static com.ibm.tklm.password.policy.PasswordPolicyXMLTags.*;

import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX Parser for PasswordPolicy definitions.
 */
class PasswordPolicySAXParser extends DefaultHandler {
	private PasswordPolicy policy = null;
	private StringBuffer cData = null;

	public PasswordPolicySAXParser(InputStream inputStream) throws Exception {

		// Use the default (non-validating) parser
		XMLReader parser = XMLReaderFactory
				.createXMLReader("org.apache.xerces.parsers.SAXParser");

		// Do not resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name is specific to Xerces. setFeature rejects names a reader does not
		// recognise, so the reader must stay the Xerces parser created above.
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// Set the callback handlers
		parser.setContentHandler(this);
		// Warnings and recoverable errors are only printed, and parsing continues.
		parser.setErrorHandler(this);

		// Parse the XML
		parser.parse(new InputSource(inputStream));

	}

	public PasswordPolicy getPasswordPolicy() {
		return policy;
	}

	public void processingInstruction(String target, String data)
			throws SAXException {

	}

	public void startDocument() throws SAXException {
		// Each parse starts with a fresh policy object.
		policy = new PasswordPolicy();

	}

	public void endDocument() throws SAXException {
		// nothing to do here
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Matching uses localName, which the SAX2 reader fills because namespace processing is on
		// by default.
		if (localName.equals(PASSWORD_POLICY_ROOT_ELEMENT)) {
			// get the name
			String name = attributes.getValue(NAME_ATTRIBUTE);
			policy.setName(name);

			// get the uuid
			String uuid = attributes.getValue(UUID_ATTRIBUTE);
			policy.setUuid(uuid);

			// get the version
			String version = attributes.getValue(VERSION_ATTRIBUTE);
			policy.setVersion(version);

			// is this enabled?
			String enabled = attributes.getValue(ENABLED_ATTRIBUTE);
			// A missing attribute, or any text other than "true" (case-insensitive), gives false.
			policy.setEnabled(Boolean.valueOf(enabled));
		} else if (localName.equals(DESCRIPTION_ELEMENT)) {
			// start the description
			cData = new StringBuffer();
		} else if (localName.equals(RULES_ELEMENT)) {
			// this should be character data
			cData = new StringBuffer();
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(DESCRIPTION_ELEMENT)) {
			// set the description and reset the character buffer
			String description = cData.toString().trim();
			policy.setDescription(description);
			cData = null;
		} else if (localName.equals(RULES_ELEMENT)) {
			// parse the embedded password rules element
			String xmlRules = cData.toString().trim();

			// A rules parse failure ends the policy parse with an error.
			try {
				PasswordRulesInfo passwordRules = getPasswordRules(xmlRules);
				policy.setPasswordRules(passwordRules);
			} catch (Exception e) {
				throw new SAXException(e);
			}
			cData = null;
		}
	}

	public void characters(char[] ch, int start, int length) {
		// Text is collected only inside Description or PasswordRules. It may arrive in several
		// chunks, so it is appended.
		if (cData != null) {
			cData.append(ch, start, length);
		}
	}

	/* Methods for handling warnings/errors/etc. from SAXParser */
	public void warning(SAXParseException e) throws SAXException {
		e.printStackTrace();
	}

	public void error(SAXParseException e) throws SAXException {
		e.printStackTrace();
	}

	public void fatalError(SAXParseException e) throws SAXException {
		e.printStackTrace();
	}

	/**
	 * Utility method to get a PasswordRulesInfo object from the provided XML
	 * formatted String.
	 * 
	 * @param rulesString
	 * @return
	 * @throws Exception
	 */
	private PasswordRulesInfo getPasswordRules(String rulesString)
			throws Exception {
		PasswordRulesInfo rules = null;

		// parse the password rules
		if (rulesString.length() > 0) {
			byte[] rulesBytes = rulesString.getBytes();
			ByteArrayInputStream rulesStream = new ByteArrayInputStream(
					rulesBytes);
			// The rules text is itself a complete XML document, written as CDATA by
			// PasswordPolicyWriter, so it is parsed a second time here.
			rules = loadFromXML(rulesStream);
		}

		return rules;
	}

	/**
	 * This method takes a stream containing XML formatted password information
	 * and parses it into a new PasswordRulesInfo object.
	 * 
	 * @param inputStream
	 *            InputStream containing XML formatted password information.
	 * @return PasswordRulesInfo object that includes the information from the
	 *         provided stream.
	 * @throws Exception
	 */
	static private PasswordRulesInfo loadFromXML(InputStream inputStream)
			throws Exception {
		PasswordRuleSetSAXParser parser = new PasswordRuleSetSAXParser(inputStream);
		return parser.getRules();
	}
}
