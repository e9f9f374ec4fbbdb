package com.ibm.tklm.password.policy;

import static com.ibm.tklm.password.policy.PasswordRuleSetXMLTags.*;

import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/** SAX parser that reads an XML password rule set into a PasswordRulesInfo */
class PasswordRuleSetSAXParser extends DefaultHandler {
	/**
	 * rulesInfo is created in startDocument. customRuleName and cData hold state only while inside
	 * a CustomRule.
	 */
	private PasswordRulesInfo rulesInfo = null;
	private String customRuleName = null;
	private StringBuffer cData = null;

	public PasswordRuleSetSAXParser(InputStream inputStream) throws Exception {

		// Use the default (non-validating) parser
		XMLReader parser = XMLReaderFactory
				.createXMLReader("org.apache.xerces.parsers.SAXParser");

		// Do not resolve external entities or DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Xerces-specific feature, so the reader must stay the Xerces parser created above.
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// Set the callback handlers
		parser.setContentHandler(this);
		parser.setErrorHandler(this);

		// Parse the XML
		parser.parse(new InputSource(inputStream));

	}

	public PasswordRulesInfo getRules() {
		return this.rulesInfo;
	}

	public void processingInstruction(String target, String data)
			throws SAXException {

	}

	public void startDocument() throws SAXException {
		this.rulesInfo = new PasswordRulesInfo();
	}

	public void endDocument() throws SAXException {
		// nothing to do here
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The root element carries nothing used, and elements without a branch below are skipped
		// silently.
		if (localName.equals(PASSWORD_RULE_SET)) {
			// do nothing
		} else if (localName.equals(LENGTH_CONSTRAINT)) {
			// get the max and min values
			String minStr = attributes.getValue(MIN);
			String maxStr = attributes.getValue(MAX);

			// A missing or empty attribute leaves the current value. Integer.decode accepts
			// decimal, hex and octal: "0x10" and "#10" give 16, and "010" gives 8. Non-numeric
			// text throws NumberFormatException, which ends this parse, and the policy parser then
			// fails too.
			if (minStr != null && !minStr.equals("")) {
				this.rulesInfo.setMinLength(Integer.decode(minStr).intValue());
			}

			if (maxStr != null && !maxStr.equals("")) {
				this.rulesInfo.setMaxLength(Integer.decode(maxStr).intValue());
			}
		} else if (localName.equals(MIN_LENGTH_CONSTRAINT)) {
			// get the min value
			String minStr = attributes.getValue(MIN);
			// LengthConstraint, MinLengthConstraint and MaxLengthConstraint set the same fields,
			// so the one appearing last in the document wins.
			if (minStr != null && !minStr.equals("")) {
				this.rulesInfo.setMinLength(Integer.decode(minStr).intValue());
			}
		} else if (localName.equals(MAX_LENGTH_CONSTRAINT)) {
			// get the max value
			String maxStr = attributes.getValue(MAX);
			if (maxStr != null && !maxStr.equals("")) {
				this.rulesInfo.setMaxLength(Integer.decode(maxStr).intValue());
			}
		} else if (localName.equals(VALIDITY_PERIOD)) {
			String minStr = attributes.getValue(MIN);
			String maxStr = attributes.getValue(MAX);

			if (minStr != null && !minStr.equals("")) {
				// The value is parsed as a long and then cut to int, so out-of-range input wraps.
				// For example, 4294967297 becomes 1.
				this.rulesInfo.setMinValidityPeriod(Long.decode(minStr)
						.intValue());
			}

			if (maxStr != null && !maxStr.equals("")) {
				this.rulesInfo.setMaxValidityPeriod(Long.decode(maxStr)
						.intValue());
			}
		} else if (localName.equals(MAX_SEQUENTIAL_CHARS)) {
			// get the max value for sequential chars allowed
			String maxStr = attributes.getValue(MAX);
			if (maxStr != null && !maxStr.equals("")) {
				this.rulesInfo.setMaxSequentialCharacters(Integer.decode(
						maxStr).intValue());
			}
		} else if (localName.equals(MIN_DISTINCT_CHARS)) {
			// get the min distinct chars needed in a password
			String minStr = attributes.getValue(MIN);
			if (minStr != null && !minStr.equals("")) {
				this.rulesInfo
						.setMinDistinctCharacters(Integer.decode(minStr));
			}
		} else if (localName.equals(MIN_ALPHABETICS)) {
			// get the min alphabetic chars needed in a password
			String minStr = attributes.getValue(MIN);
			if (minStr != null && !minStr.equals("")) {
				this.rulesInfo.setMinAlphabeticCharacters(Integer
						.decode(minStr));
			}
		} else if (localName.equals(MIN_DIGITS)) {
			// get the min digit chars needed in a password
			String minStr = attributes.getValue(MIN);
			if (minStr != null && !minStr.equals("")) {
				this.rulesInfo.setMinDigitCharacters(Integer.decode(minStr));
			}
		} else if (localName.equals(NOT_REPEATED)) {
			// get the number of passwords in the History to consider for
			// repeated password check
			String countStr = attributes.getValue(HISTORY_COUNT);
			if (countStr != null && !countStr.equals("")) {
				rulesInfo.setRepeatedHistoryLength(Integer.decode(countStr));
			}

		} else if (localName.equals(NOT_REVERSED)) {
			// get the number of passwords in the History to consider for
			// reversed password check
			String countStr = attributes.getValue(HISTORY_COUNT);
			if (countStr != null && !countStr.equals("")) {
				rulesInfo.setReversedHistoryLength(Integer.decode(countStr));
			}

		} else if (localName.equals(MAY_NOT_CONTAIN)) {
			// get the string of chars that may not be used in a password
			String notContainStr = attributes.getValue(CHAR_LIST);
			// A missing CharList stores an empty string rather than keeping any earlier value. The
			// same applies to the three branches that follow.
			if (notContainStr != null) {
				rulesInfo.setInvalidChars(notContainStr);
			} else {
				rulesInfo.setInvalidChars("");
			}

		} else if (localName.equals(MUST_CONTAIN)) {
			// get the string of chars that must be used in a password.
			String mustContainStr = attributes.getValue(CHAR_LIST);
			if (mustContainStr != null) {
				rulesInfo.setRequiredChars(mustContainStr);
			} else {
				rulesInfo.setRequiredChars("");
			}

		} else if (localName.equals(RESTRICTED_TO)) {
			// get the list of chars that are the only ones that may be used in
			// a password.
			String restrictedToStr = attributes.getValue(CHAR_LIST);
			if (restrictedToStr != null) {
				rulesInfo.setRestrictedToChars(restrictedToStr);
			} else {
				rulesInfo.setRestrictedToChars("");
			}

		} else if (localName.equals(STARTS_WITH)) {
			String startsWithStr = attributes.getValue(CHAR_LIST);
			if (startsWithStr != null) {
				rulesInfo.setStartsWithChars(startsWithStr);
			} else {
				rulesInfo.setStartsWithChars("");
			}

		} else if (localName.equals(NOT_USER_ID)) {
			// The element's presence alone turns the check on. Its attributes are not read.
			rulesInfo.setAllowUserID(false);
		} else if (localName.equals(NOT_USER_ID_CASE_INSENSITIVE)) {
			rulesInfo.setAllowUserIDCaseInsensitive(false);
		} else if (localName.equals(NOT_USER_NAME)) {
			rulesInfo.setAllowUserName(false);
		} else if (localName.equals(NOT_USER_NAME_CASE_INSENSITIVE)) {
			rulesInfo.setAllowUserNameCaseInsensitive(false);
		} else if (localName.equals(NOT_IN_DICTIONARY)) {
			rulesInfo.setAllowInDictionary(false);
		} else if (localName.equals(CUSTOM_RULE)) {
			// The name is null when the attribute is missing. Text is collected until the matching
			// end tag.
			this.customRuleName = attributes.getValue(CUSTOM_RULE_NAME);
			this.cData = new StringBuffer();
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The text is trimmed, and both fields are reset so text outside a CustomRule is not
		// collected.
		if (localName.equals(CUSTOM_RULE)) {
			String customRuleValue = cData.toString().trim();
			this.rulesInfo.addCustomRule(customRuleName, customRuleValue);
			customRuleName = null;
			cData = null;
		}
	}

	public void characters(char[] ch, int start, int length) {
		// Text is collected only between a CustomRule start and end tag.
		if (cData != null) {
			cData.append(ch, start, length);
		}
	}

	/* Methods for handling warnings/errors/etc. from SAXParser */
	public void warning(SAXParseException e) throws SAXException {
		// Warnings and recoverable errors are only printed, and parsing continues.
		e.printStackTrace();
	}

	public void error(SAXParseException e) throws SAXException {
		e.printStackTrace();
	}

	public void fatalError(SAXParseException e) throws SAXException {
		e.printStackTrace();
	}
}
