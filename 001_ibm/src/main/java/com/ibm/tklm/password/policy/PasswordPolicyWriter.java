/*
 * Turns a PasswordPolicy into XML text. The policy's uuid, name, version and enabled flag become
 * attributes of a root element. Its description becomes a text child, and its rules, serialized by
 * PasswordRulesWriter, become a CDATA child. Each value passes through XMLUtil.normalize with the
 * canonical flag, and indenting controls the serializer layout. PasswordPolicySAXParser reads the
 * same names from PasswordPolicyXMLTags back.
 */
package com.ibm.tklm.password.policy;

import static com.ibm.tklm.password.policy.PasswordPolicyXMLTags.*;

import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class PasswordPolicyWriter {
	public static final String ENCODING = "UTF-8";
	/**
	 * Defaults to a PrintWriter over a private in-memory buffer made in the constructor; callers
	 * who want the debug copy must install their own writer.
	 */
	private PrintWriter debugInfoWriter;

	public PrintWriter getDebugInfoWriter() {
		return debugInfoWriter;
	}

	public void setDebugInfoWriter(PrintWriter debugInfoWriter) {
		this.debugInfoWriter = debugInfoWriter;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isIndenting() {
		return indenting;
	}

	public void setIndenting(boolean indenting) {
		this.indenting = indenting;
	}

	public boolean isCanonical() {
		return canonical;
	}

	public void setCanonical(boolean canonical) {
		this.canonical = canonical;
	}

	/**
	 * Defaults: no debug copy, indented output, and canonical normalization of each value.
	 */
	private boolean debug = false;
	private boolean indenting = true;
	private boolean canonical = true;

	public PasswordPolicyWriter() {
		ByteArrayOutputStream debugOutputStream = new ByteArrayOutputStream();
		debugInfoWriter = new PrintWriter(debugOutputStream);
	}

	public String getXML(PasswordPolicy policy) {
		StringWriter stringOut = new StringWriter();

		try {
			// Document for XML
			Document doc = new DocumentImpl();

			// create the root element
			Element root = doc.createElement(PASSWORD_POLICY_ROOT_ELEMENT);

			// set the uuid
			String uuid = policy.getUuid();
			root.setAttribute(UUID_ATTRIBUTE, XMLUtil.normalize(uuid,
					this.canonical));

			// set the name
			String name = policy.getName();
			root.setAttribute(NAME_ATTRIBUTE,
					XMLUtil.normalize(name, this.canonical));

			// set the version
			String version = policy.getVersion();
			root.setAttribute(VERSION_ATTRIBUTE,
					XMLUtil.normalize(version, this.canonical));

			// set the enabled attribute
			boolean enabled = policy.isEnabled();
			root.setAttribute(ENABLED_ATTRIBUTE,
					XMLUtil.normalize(String.valueOf(enabled), this.canonical));

			// create the description and add it
			Element descriptionElem = doc.createElement(DESCRIPTION_ELEMENT);
			descriptionElem.appendChild(doc.createTextNode(XMLUtil.normalize(
					policy.getDescription(), this.canonical)));
			root.appendChild(descriptionElem);

			// create the password rules element
			Element rulesElem = doc.createElement(RULES_ELEMENT);
			// The nested rules are serialized separately to a string first; an exception there is
			// wrapped as IllegalStateException by the catch below.
			String rulesXML = getPasswordRulesXML(policy.getPasswordRules());
			// A CDATA section keeps the rules markup as text. PasswordPolicySAXParser therefore
			// collects it through characters and parses it again with PasswordRuleSetSAXParser.
			rulesElem.appendChild(doc.createCDATASection(rulesXML));
			root.appendChild(rulesElem);

			doc.appendChild(root);

			// ENCODING is passed to the serializer format, and store writes the returned string
			// with the same charset.
			OutputFormat format = new OutputFormat(doc, ENCODING, this.indenting);
			format.setNonEscapingElements(new String[] { "CDATA" });
			format.setLineWidth(0); // no line wrapping

			XMLSerializer serializer = new XMLSerializer(stringOut, format);
			// As a DOM Serializer
			serializer.asDOMSerializer();
			serializer.serialize(doc.getDocumentElement());

			// The debug copy needs both the flag set and a non-null writer.
			if (this.debug && this.debugInfoWriter != null) {
				this.debugInfoWriter.write(stringOut.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

		// On failure the exception is printed and rethrown unchecked, so no partial result is
		// returned for store to write as the file.
		return stringOut.toString();
	}

	private String getPasswordRulesXML(PasswordRulesInfo rules)
			throws Exception {
		PasswordRulesWriter writer = new PasswordRulesWriter();
		return writer.getXML(rules);
	}

}
