/*
 * Turns a PasswordRulesInfo into an XML string rooted at PasswordRuleSet, adding one child element
 * per rule that is set, and serializes it with the Xerces XMLSerializer into a StringWriter.
 * Numeric rules count as set when their value is zero or more, and character lists when they are
 * non-null. The allow flags add an empty marker element when they are false. Every attribute and
 * text value passes through XMLUtil.normalize with the canonical flag. The indenting flag shapes
 * the layout, and with debug on the finished text is also copied to the debug writer.
 */
package com.ibm.tklm.password.policy;

import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Properties;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class PasswordRulesWriter {
	public static final String ENCODING = "UTF-8";
	/**
	 * Receives a copy of each generated document when debug is on; the constructor points it at an
	 * in-memory buffer, and setting it to null turns the copy off.
	 */
	private PrintWriter debugInfoWriter;
	public PrintWriter getDebugInfoWriter() {
		return this.debugInfoWriter;
	}
	public void setDebugInfoWriter(PrintWriter debugInfoWriter) {
		this.debugInfoWriter = debugInfoWriter;
	}
	
	public boolean isDebug() {
		return this.debug;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public boolean isIndenting() {
		return this.indenting;
	}
	public void setIndenting(boolean indenting) {
		this.indenting = indenting;
	}
	
	public boolean isCanonical() {
		return this.canonical;
	}
	public void setCanonical(boolean canonical) {
		this.canonical = canonical;
	}
	
	/**
	 * Off by default, so getXML writes nothing to the debug writer unless setDebug(true) is
	 * called.
	 */
	private boolean debug = false;
	/**
	 * Passed to OutputFormat as its indent switch; true by default.
	 */
	private boolean indenting = true;
	/**
	 * Handed to XMLUtil.normalize for every attribute and text value; true by default.
	 */
	private boolean canonical = true;
	
	public PasswordRulesWriter() {
		ByteArrayOutputStream debugOutputStream = new ByteArrayOutputStream();
		this.debugInfoWriter = new PrintWriter(debugOutputStream);
	}
	
	/**
	 * Builds the DOM in a fixed rule order, then serializes only the root element into stringOut.
	 * Any exception is printed and swallowed. One thrown before serialization starts, including
	 * the NullPointerException from a null rules argument, leaves the returned string empty.
	 */
	public String getXML(PasswordRulesInfo rules)
	{
		StringWriter stringOut = new StringWriter();

		try
		{
			Document doc = new DocumentImpl();

			Element root = doc.createElement("PasswordRuleSet");

			String version = rules.getVersion();
			root.setAttribute("version", XMLUtil.normalize(version, this.canonical));

			Element elem = null;

			// Example: a minimum length of 8 gives MinLengthConstraint with Min="8". A value of 0
			// still writes Min="0", and -1 leaves the element out.
			if (uses(rules.getMinLength())) {
				elem = doc.createElement("MinLengthConstraint");
				elem.setAttribute("Min", XMLUtil.normalize(String.valueOf(rules.getMinLength()), this.canonical));
				root.appendChild(elem);
			}

			if (uses(rules.getMaxLength())) {
				elem = doc.createElement("MaxLengthConstraint");
				elem.setAttribute("Max", XMLUtil.normalize(String.valueOf(rules.getMaxLength()), this.canonical));
				root.appendChild(elem);
			}

			if (uses(rules.getMaxSequentialCharacters())) {
				elem = doc.createElement("MaxSequentialChars");
				elem.setAttribute("Max", XMLUtil.normalize(String.valueOf(rules.getMaxSequentialCharacters()), this.canonical));
				root.appendChild(elem);
			}

			if (uses(rules.getMinAlphabeticCharacters())) {
				elem = doc.createElement("MinAlphabeticCharacters");
				elem.setAttribute("Min", XMLUtil.normalize(String.valueOf(rules.getMinAlphabeticCharacters()), this.canonical));
				root.appendChild(elem);
			}

			if (uses(rules.getMinDigitCharacters())) {
				elem = doc.createElement("MinDigitCharacters");
				elem.setAttribute("Min", XMLUtil.normalize(String.valueOf(rules.getMinDigitCharacters()), this.canonical));
				root.appendChild(elem);
			}

			if (uses(rules.getMinDistinctCharacters())) {
				elem = doc.createElement("MinDistinctChars");
				elem.setAttribute("Min", XMLUtil.normalize(String.valueOf(rules.getMinDistinctCharacters()), this.canonical));
				root.appendChild(elem);
			}

			if (rules.getInvalidChars() != null) {
				elem = doc.createElement("MayNotContain");
				elem.setAttribute("CharList", XMLUtil.normalize(rules.getInvalidChars(), this.canonical));
				root.appendChild(elem);
			}

			if (rules.getRequiredChars() != null) {
				elem = doc.createElement("MustContain");
				elem.setAttribute("CharList", XMLUtil.normalize(rules.getRequiredChars(), this.canonical));
				root.appendChild(elem);
			}

			if (uses(rules.getRepeatedHistoryLength())) {
				elem = doc.createElement("NotRepeated");
				elem.setAttribute("HistoryCount", XMLUtil.normalize(String.valueOf(rules.getRepeatedHistoryLength()), this.canonical));
				root.appendChild(elem);
			}

			if (uses(rules.getReversedHistoryLength())) {
				elem = doc.createElement("NotReversed");
				elem.setAttribute("HistoryCount", XMLUtil.normalize(String.valueOf(rules.getReversedHistoryLength()), this.canonical));
				root.appendChild(elem);
			}

			// The user-id, user-name and dictionary restrictions are empty elements whose presence
			// alone carries the rule; each appears only when its allow flag is false.
			if (!rules.getAllowUserID()) {
				elem = doc.createElement("NotUserID");
				root.appendChild(elem);
			}

			if (!rules.getAllowUserIDCaseInsensitive()) {
				elem = doc.createElement("NotUserIDCaseInsensitive");
				root.appendChild(elem);
			}

			if (!rules.getAllowUserName()) {
				elem = doc.createElement("NotUserName");
				root.appendChild(elem);
			}

			if (!rules.getAllowUserNameCaseInsensitive()) {
				elem = doc.createElement("NotUserNameCaseInsensitive");
				root.appendChild(elem);
			}

			if (rules.getRestrictedToChars() != null) {
				elem = doc.createElement("RestrictedTo");
				elem.setAttribute("CharList", XMLUtil.normalize(rules.getRestrictedToChars(), this.canonical));
				root.appendChild(elem);
			}

			if (rules.getStartsWithChars() != null) {
				elem = doc.createElement("StartsWith");
				elem.setAttribute("CharList", XMLUtil.normalize(rules.getStartsWithChars(), this.canonical));
				root.appendChild(elem);
			}

			// ValidityPeriod is written when the minimum or the maximum is set. Its Max attribute then
			// appears only if the maximum is also set.
			if (uses(rules.getMinValidityPeriod()) || uses(rules.getMaxValidityPeriod())) {
				elem = doc.createElement("ValidityPeriod");
				if (uses(rules.getMinValidityPeriod())) {
					elem.setAttribute("Min", XMLUtil.normalize(String.valueOf(rules.getMinValidityPeriod()), this.canonical));
				}
				if (uses(rules.getMaxValidityPeriod())) {
					elem.setAttribute("Max", XMLUtil.normalize(String.valueOf(rules.getMaxValidityPeriod()), this.canonical));
				}
				root.appendChild(elem);
			}
			
			if (rules.getStartsWithChars() != null) {
				elem = doc.createElement("StartsWith");
				elem.setAttribute("CharList", XMLUtil.normalize(rules.getStartsWithChars(), this.canonical));
				root.appendChild(elem);
			}

			if (!rules.getAllowInDictionary()) {
				elem = doc.createElement("NotInDictionary");
				root.appendChild(elem);
			}			
			
			// Each custom rule becomes a CustomRule element named by its key, with the value as
			// text. Properties is a Hashtable, so these elements follow hash order, not insertion
			// or sorted order. A non-String key or value fails its cast and, through the catch,
			// yields an empty result.
			Properties customRules = rules.getCustomRules();
			
			if (customRules != null) {
				Iterator<?> iter = customRules.keySet().iterator();
				
				while (iter.hasNext()) {
					String key = (String)iter.next();
					String value = (String)customRules.get(key);
					
					elem = doc.createElement("CustomRule");
					elem.setAttribute("name", XMLUtil.normalize(key, this.canonical));
					if(value != null) {
						elem.appendChild(doc.createTextNode(XMLUtil.normalize(value, this.canonical)));
					}
					root.appendChild(elem);
				}			
			}

			// The root is attached only after all children are built, and getDocumentElement below
			// depends on it being there.
			doc.appendChild(root);

			OutputFormat format = new OutputFormat(doc, ENCODING, indenting);



			// Text inside elements named CDATA is written unescaped, and a line width of 0 turns
			// off line wrapping.
			format.setNonEscapingElements(new String[] { "CDATA" });
			format.setLineWidth(0);

			XMLSerializer serializer = new XMLSerializer(stringOut, format);

			serializer.asDOMSerializer();
			serializer.serialize(doc.getDocumentElement());
			// The copy is made only when debug is on and the writer is non-null; with the default
			// writer it stays in that writer's in-memory buffer.
			if (this.debug && debugInfoWriter != null) {
				debugInfoWriter.write(stringOut.toString());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return stringOut.toString();
	}

	/**
	 * Any value above -1 counts as a configured limit, so -1 or lower marks a rule as unused while
	 * 0 is a real value.
	 */
	private boolean uses(long value) {
		return value > -1l;
	}

}
