/*
 * Turns password-rule failures, password-generator iteration limits and data-store problems into
 * one checked exception that carries an Error kind, its format parameters and a resource-bundle
 * message id. The two constructors that take library exceptions map the library's reason string,
 * or its iteration count, onto an Error, its parameters and an id. The other two constructors take
 * these values directly. getMessage(Locale) first asks I18NMessageImpl for localized text and
 * falls back to getMessage(), which fills the built-in English pattern for the Error using
 * MessageFormat. getLocalizedMessage goes through the default locale, so printing the exception in
 * the usual way takes the same path.
 */
package com.ibm.tklm.password.policy;

import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.standard.LengthConstraint;
import com.ibm.passwordrules.standard.MaxSequentialCharacters;
import com.ibm.passwordrules.standard.MayNotContain;
import com.ibm.passwordrules.standard.MinAlphabeticCharacters;
import com.ibm.passwordrules.standard.MinDigitCharacters;
import com.ibm.passwordrules.standard.MinDistinctCharacters;
import com.ibm.passwordrules.standard.MustContain;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

public class PasswordPolicyAuthorityException extends Exception {

	private static final long serialVersionUID = -1032711552861034469L;

	/**
	 * Prefix joined to the front of every rule-violation pattern below, so each of those messages
	 * starts with this sentence.
	 */
	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION = "Password policy violation was detected.";
	/**
	 * getMessage never passes this GENERAL_ERROR pattern to MessageFormat. The fallback at the end
	 * of getMessage prints it raw, with the literal {0} left in and the parameters appended in
	 * brackets.
	 */
	private static final String DEFAULT_ERROR_MESSAGE_GENERAL = "Password policy authority error occurred: {0}";
	private static final String DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_STORE = "Cannot store password policy in data store - {0}. Cause: {1}";
	private static final String DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_RETRIEVE = "Cannot retrieve password policy from data store - {0}. Cause: {1}";
	private static final String DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_READ = "Cannot read the retrieved password policy {0}. Cause: {1}";
	private static final String DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_REMOVE = "Cannot remove password policy from data store - {0}. Cause: {1}";
	private static final String DEFAULT_ERROR_MESSAGE_DATA_STORE_INVALID_CONFIG_LOCATION = "Cannot determine configuration file location - {0}. Cause: {1}";
	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_TOO_LONG = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password is too long. Maximum length is {0}.";
	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_TOO_SHORT = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password is too short. Minimum length is {0}.";

	/**
	 * In a MessageFormat pattern the doubled apostrophe prints as one apostrophe. A single
	 * apostrophe would start a quoted section, and the {0} after it would print literally instead
	 * of taking the parameter.
	 */
	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_NO_REQUIRED_CHARACTERS_FOUND = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password doesn''t contain a required character. One of the following characters is required: {0}";

	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INVALID_CHARACTER = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password contains an invalid character. Any of the of the following characters is invalid: {0}";

	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_TOO_MANY_SEQUENTIAL_CHARACTERS = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password contains too many consecutive occurrences of the same character. Maximum number of occurrences is: {0}";

	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INSUFFICIENT_DIGIT_CHARS = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password doesn''t contain the minimum required number of numeric characters. Minimum number of numeric characters is: {0}";

	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INSUFFICIENT_ALPHA_CHARS = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password doesn''t contain the minimum required number of alphabetic characters. Minimum number of alphabetic characters is: {0}";

	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INSUFFICIENT_UNIQUE_CHARS = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password doesn''t contain the minimum required number of distinct characters. Minimum number of distinct characters is: {0}";

	/**
	 * This pattern has no placeholder, so the null parameters set for this case still format
	 * cleanly.
	 */
	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_UID_USED = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password contains user id.";

	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_USER_NAME_USED = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password contains user name.";

	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_SHOULD_CONTAIN_LOWERCASE = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password should contain atleast one lowercase character.";

	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_SHOULD_CONTAIN_UPPERCASE = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password should contain atleast one uppercase character.";

	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_SHOULD_CONTAIN_SPECIALCHAR = DEFAULT_ERROR_MESSAGE_PASSWORD_POLICY_VIOLATION
			+ "Password should contain atleast one special character.";

	/**
	 * Unlike the rule patterns, this one does not start with the policy-violation prefix.
	 */
	private static final String DEFAULT_ERROR_MESSAGE_PASSWORD_GENERATOR_MAXIMUM_ITERATIONS_EXCEEDED = "Valid password could not be generated within the specified iterations limit of {0}";

	/**
	 * These fields are transient, and field initializers do not run when a Serializable object is
	 * read back. A deserialized instance therefore has error, parameters and messageId all null.
	 */
	private transient Error error = null;
	private transient Object[] parameters = null;

	/**
	 * Default id, kept whenever no constructor or mapping branch overwrites it. It stays unchanged
	 * by the (Error, Object[]) constructor and by the iteration-limit path.
	 */
	private transient String messageId = "com.ibm.tklm.password.messages.CTGKO0000E";

	// Returns the messageId of this class,which can be used to perform resource
	// bundle message lookup
	public String getMessageId() {
		return messageId;
	}

	/**
	 * Each constant holds its default English pattern. Enum constants are single shared objects,
	 * so msg is shared by every exception of that kind. Within this class, only the GENERAL_ERROR
	 * fallback in getMessage reads msg; the other kinds use the constants directly.
	 */
	public enum Error {
		GENERAL_ERROR(DEFAULT_ERROR_MESSAGE_GENERAL), DATA_STORE_CANNOT_STORE(DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_STORE), DATA_STORE_CANNOT_RETRIEVE(
				DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_RETRIEVE), DATA_STORE_CANNOT_READ(
						DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_READ), DATA_STORE_CANNOT_REMOVE(
								DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_REMOVE), DATA_STORE_INVALID_CONFIG_LOCATION(
										DEFAULT_ERROR_MESSAGE_DATA_STORE_INVALID_CONFIG_LOCATION), PASSWORD_RULE_VIOLATION_TOO_LONG(
												DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_TOO_LONG), PASSWORD_RULE_VIOLATION_TOO_SHORT(
														DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_TOO_SHORT), PASSWORD_RULE_VIOLATION_NO_REQUIRED_CHARACTERS_FOUND(
																DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_NO_REQUIRED_CHARACTERS_FOUND), PASSWORD_RULE_VIOLATION_INVALID_CHARACTER(
																		DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INVALID_CHARACTER), PASSWORD_RULE_VIOLATION_TOO_MANY_SEQUENTIAL_CHARACTERS(
																				DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_TOO_MANY_SEQUENTIAL_CHARACTERS), PASSWORD_RULE_VIOLATION_INSUFFICIENT_DIGIT_CHARS(
																						DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INSUFFICIENT_DIGIT_CHARS), PASSWORD_RULE_VIOLATION_INSUFFICIENT_ALPHA_CHARS(
																								DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INSUFFICIENT_ALPHA_CHARS), PASSWORD_RULE_VIOLATION_INSUFFICIENT_UNIQUE_CHARS(
																										DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INSUFFICIENT_UNIQUE_CHARS), PASSWORD_RULE_VIOLATION_UID_USED(
																												DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_UID_USED), PASSWORD_RULE_VIOLATION_USER_NAME_USED(
																														DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_USER_NAME_USED), PASSWORD_RULE_SHOULD_CONTAIN_LOWERCASE(
																																DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_SHOULD_CONTAIN_LOWERCASE), PASSWORD_RULE_SHOULD_CONTAIN_UPPERCASE(
																																		DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_SHOULD_CONTAIN_UPPERCASE), PASSWORD_RULE_SHOULD_CONTAIN_SPECIALCHAR(
																																				DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_SHOULD_CONTAIN_SPECIALCHAR), PASSWORD_GENERATOR_MAXIMUM_ITERATIONS_EXCEEDED(
																																						DEFAULT_ERROR_MESSAGE_PASSWORD_GENERATOR_MAXIMUM_ITERATIONS_EXCEEDED);

		private String msg = null;

		public String getMsg() {
			return msg;
		}

		/**
		 * Changes the text for this constant for the whole JVM, not just for one exception.
		 */
		public void setMsg(String msg) {
			this.msg = msg;
		}

		Error(String msg) {
			this.msg = msg;
		}

	}

	/**
	 * No cause is passed to super, so getCause() returns null and the library exception survives
	 * only through the values copied out of it.
	 */
	public PasswordPolicyAuthorityException(InvalidPasswordException ipe) {
		processInvalidPasswordException(ipe);
	}

	/**
	 * The messageId is not set on this path, so it keeps the default id.
	 */
	public PasswordPolicyAuthorityException(IterationsExceededException iee) {
		processIterationsExceededException(iee);
	}

	/**
	 * The messageId stays at the default id whatever Error is passed, and getCause() is null.
	 */
	public PasswordPolicyAuthorityException(Error error, Object[] parameters) {
		super();
		this.error = error;
		this.parameters = parameters;
	}

	/**
	 * The cause goes to super, so getCause() returns e. Only the general and the five data-store
	 * kinds get their own id. Any other kind passed here keeps the default id.
	 */
	public PasswordPolicyAuthorityException(Error error, Throwable e, Object[] parameters) {
		super(e);
		this.error = error;
		this.parameters = parameters;
		if (error == Error.GENERAL_ERROR)
			messageId = "com.ibm.tklm.password.messages.CTGKO0000E";
		else if (error == Error.DATA_STORE_CANNOT_READ)
			messageId = "com.ibm.tklm.password.messages.CTGKO0001E";
		else if (error == Error.DATA_STORE_CANNOT_RETRIEVE)
			messageId = "com.ibm.tklm.password.messages.CTGKO0002E";
		else if (error == Error.DATA_STORE_CANNOT_REMOVE)
			messageId = "com.ibm.tklm.password.messages.CTGKO0003E";
		else if (error == Error.DATA_STORE_CANNOT_STORE)
			messageId = "com.ibm.tklm.password.messages.CTGKO0004E";
		else if (error == Error.DATA_STORE_INVALID_CONFIG_LOCATION)
			messageId = "com.ibm.tklm.password.messages.CTGKO0005E";

	}

	public Error getError() {
		return error;
	}

	/**
	 * Returns the exception's own array, not a copy, so changes the caller makes show up in later
	 * messages.
	 */
	public Object[] getParameters() {
		return parameters;
	}

	@Override
	public String getLocalizedMessage() {
		// The default locale is read on every call, so a change to it between calls changes the
		// language of the result.
		Locale locale = Locale.getDefault();
		return getMessage(locale);
	}

	public String getMessage(Locale locale) {
		// A null result means no localized text was found, and the English text from getMessage()
		// is used instead.
		String msg = I18NMessageImpl.getInstance(locale).getMessage(error, parameters);
		if (msg == null) {
			msg = getMessage();
		}
		return msg;
	}

	@Override
	public String getMessage() {
		// The checks run in sequence and the first kind that matches returns. MessageFormat.format
		// replaces {0} and {1} with the parameter array elements in order; for the data-store
		// kinds these are the item and the cause.
		if (error == Error.DATA_STORE_CANNOT_READ)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_READ, parameters);
		if (error == Error.DATA_STORE_CANNOT_RETRIEVE)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_RETRIEVE, parameters);
		if (error == Error.DATA_STORE_CANNOT_REMOVE)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_REMOVE, parameters);
		if (error == Error.DATA_STORE_CANNOT_STORE)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_DATA_STORE_CANNOT_STORE, parameters);
		if (error == Error.DATA_STORE_INVALID_CONFIG_LOCATION)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_DATA_STORE_INVALID_CONFIG_LOCATION, parameters);
		// Worked example: parameters {1000} produce "...Maximum length is 1,000." under an English
		// default locale, because MessageFormat formats numbers with the locale's digit grouping.
		if (error == Error.PASSWORD_RULE_VIOLATION_TOO_LONG)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_TOO_LONG, parameters);
		if (error == Error.PASSWORD_RULE_VIOLATION_TOO_SHORT)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_TOO_SHORT, parameters);
		if (error == Error.PASSWORD_RULE_VIOLATION_NO_REQUIRED_CHARACTERS_FOUND)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_NO_REQUIRED_CHARACTERS_FOUND,
					parameters);

		if (error == Error.PASSWORD_RULE_VIOLATION_INVALID_CHARACTER)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INVALID_CHARACTER, parameters);

		if (error == Error.PASSWORD_RULE_VIOLATION_TOO_MANY_SEQUENTIAL_CHARACTERS)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_TOO_MANY_SEQUENTIAL_CHARACTERS,
					parameters);

		if (error == Error.PASSWORD_RULE_VIOLATION_INSUFFICIENT_DIGIT_CHARS)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INSUFFICIENT_DIGIT_CHARS,
					parameters);

		if (error == Error.PASSWORD_RULE_VIOLATION_INSUFFICIENT_ALPHA_CHARS)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INSUFFICIENT_ALPHA_CHARS,
					parameters);

		if (error == Error.PASSWORD_RULE_VIOLATION_INSUFFICIENT_UNIQUE_CHARS)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_INSUFFICIENT_UNIQUE_CHARS,
					parameters);

		// Parameters are null here, and since the pattern has no placeholder the result is simply
		// the fixed sentence.
		if (error == Error.PASSWORD_RULE_VIOLATION_UID_USED)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_UID_USED, parameters);

		if (error == Error.PASSWORD_RULE_VIOLATION_USER_NAME_USED)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_USER_NAME_USED, parameters);
		// For iteration counts, {0} is the Integer taken from IterationsExceededException, for
		// example "...iterations limit of 50" when the count is 50.
		if (error == Error.PASSWORD_GENERATOR_MAXIMUM_ITERATIONS_EXCEEDED)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_GENERATOR_MAXIMUM_ITERATIONS_EXCEEDED,
					parameters);
		if (error == Error.PASSWORD_RULE_SHOULD_CONTAIN_LOWERCASE)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_SHOULD_CONTAIN_LOWERCASE,
					parameters);
		if (error == Error.PASSWORD_RULE_SHOULD_CONTAIN_UPPERCASE)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_SHOULD_CONTAIN_UPPERCASE,
					parameters);
		if (error == Error.PASSWORD_RULE_SHOULD_CONTAIN_SPECIALCHAR)
			return MessageFormat.format(DEFAULT_ERROR_MESSAGE_PASSWORD_RULE_VIOLATION_SHOULD_CONTAIN_SPECIALCHAR,
					parameters);

		// The checks above cover every other constant, so only GENERAL_ERROR gets this far. For
		// example, parameters {"disk full"} give "Password policy authority error occurred:
		// {0}([disk full])". Null parameters appear as "(null)".
		return error.getMsg() + "(" + Arrays.toString(parameters) + ")";
	}

	private void processIterationsExceededException(IterationsExceededException e) {
		// The count is boxed into an Integer so MessageFormat can format it as a number.
		int count = e.getCount();
		error = Error.PASSWORD_GENERATOR_MAXIMUM_ITERATIONS_EXCEEDED;
		parameters = new Object[] { count };

	}

	/**
	 * Each branch compares getReason() with one fully spelled-out reason string and fills in the
	 * id, the Error and the parameters together. A null reason, or any reason not listed, falls
	 * through to the general branch at the end.
	 */
	private void processInvalidPasswordException(InvalidPasswordException e) {
		if (e.getReason() != null && e.getReason().equals("com.ibm.passwordrules.LengthConstraint.TOO_LONG")) {
			// Relies on getRuleViolated() being a LengthConstraint whenever the reason is a length
			// reason. A rule of any other type would fail this cast and throw instead of building
			// the message.
			int maxLength = ((LengthConstraint) e.getRuleViolated()).getMax();
			messageId = "com.ibm.tklm.password.messages.CTGKO0100E";
			error = Error.PASSWORD_RULE_VIOLATION_TOO_LONG;
			parameters = new Object[] { maxLength };
		} else if (e.getReason() != null && e.getReason().equals("com.ibm.passwordrules.LengthConstraint.TOO_SHORT")) {
			// The short case reads getMin from the same LengthConstraint, while the long case
			// reads getMax.
			int minLength = ((LengthConstraint) e.getRuleViolated()).getMin();
			messageId = "com.ibm.tklm.password.messages.CTGKO0101E";
			error = Error.PASSWORD_RULE_VIOLATION_TOO_SHORT;
			parameters = new Object[] { minLength };
		} else if (e.getReason() != null
				&& e.getReason().equals("com.ibm.passwordrules.MustContain.NO_REQUIRED_CHARACTERS_FOUND")) {
			// The required characters are joined into one string for {0}; for example, {'!','#'}
			// becomes "!#".
			char[] requiredChars = ((MustContain) e.getRuleViolated()).getCharList();
			messageId = "com.ibm.tklm.password.messages.CTGKO0102E";
			error = Error.PASSWORD_RULE_VIOLATION_NO_REQUIRED_CHARACTERS_FOUND;
			parameters = new Object[] { new String(requiredChars) };
		} else if (e.getReason() != null
				&& e.getReason().equals("com.ibm.passwordrules.MayNotContain.INVALID_CHARACTER")) {
			char[] invalidChars = ((MayNotContain) e.getRuleViolated()).getCharList();
			messageId = "com.ibm.tklm.password.messages.CTGKO0103E";
			error = Error.PASSWORD_RULE_VIOLATION_INVALID_CHARACTER;
			parameters = new Object[] { new String(invalidChars) };
		} else if (e.getReason() != null && e.getReason()
				.equals("com.ibm.passwordrules.MaxSequentialCharacters.TOO_MANY_SEQUENTIAL_CHARACTERS")) {
			// {0} reports the rule's maximum run length, not the length of the run found in the
			// password.
			int max = ((MaxSequentialCharacters) e.getRuleViolated()).getMax();
			messageId = "com.ibm.tklm.password.messages.CTGKO0104E";
			error = Error.PASSWORD_RULE_VIOLATION_TOO_MANY_SEQUENTIAL_CHARACTERS;
			parameters = new Object[] { max };
		} else if (e.getReason() != null
				&& e.getReason().equals("com.ibm.passwordrules.MinDigitCharacters.INSUFFICIENT_DIGIT_CHARS")) {
			int min = ((MinDigitCharacters) e.getRuleViolated()).getMin();
			messageId = "com.ibm.tklm.password.messages.CTGKO0105E";
			error = Error.PASSWORD_RULE_VIOLATION_INSUFFICIENT_DIGIT_CHARS;
			parameters = new Object[] { min };
		} else if (e.getReason() != null
				&& e.getReason().equals("com.ibm.passwordrules.MinAlphabeticCharacters.INSUFFICIENT_ALPHA_CHARS")) {
			int min = ((MinAlphabeticCharacters) e.getRuleViolated()).getMin();
			messageId = "com.ibm.tklm.password.messages.CTGKO0106E";
			error = Error.PASSWORD_RULE_VIOLATION_INSUFFICIENT_ALPHA_CHARS;
			parameters = new Object[] { min };
		} else if (e.getReason() != null
				&& e.getReason().equals("com.ibm.passwordrules.MinDistinctCharacters.INSUFFICIENT_UNIQUE_CHARS")) {
			int min = ((MinDistinctCharacters) e.getRuleViolated()).getMin();
			messageId = "com.ibm.tklm.password.messages.CTGKO0107E";
			error = Error.PASSWORD_RULE_VIOLATION_INSUFFICIENT_UNIQUE_CHARS;
			parameters = new Object[] { min };
		} else if (e.getReason() != null && e.getReason().equals("com.ibm.passwordrules.NotUserID.UID_USED")) {
			// The user-id and user-name cases set parameters to null because their patterns take
			// no values.
			messageId = "com.ibm.tklm.password.messages.CTGKO0108E";
			error = Error.PASSWORD_RULE_VIOLATION_UID_USED;
			parameters = null;
		} else if (e.getReason() != null && e.getReason().equals("com.ibm.passwordrules.NotUserName.USER_NAME_USED")) {
			messageId = "com.ibm.tklm.password.messages.CTGKO0109E";
			error = Error.PASSWORD_RULE_VIOLATION_USER_NAME_USED;
			parameters = null;
		} else if (e.getReason() != null && e.getReason().equals("PASSWORD_SHOULD_CONTAIN_LOWERCASE")) {
			messageId = "com.ibm.tklm.password.messages.CTGKO0110E";
			error = Error.PASSWORD_RULE_SHOULD_CONTAIN_LOWERCASE;
			parameters = null;
		} else if (e.getReason() != null && e.getReason().equals("PASSWORD_SHOULD_CONTAIN_UPPERCASE")) {
			messageId = "com.ibm.tklm.password.messages.CTGKO0111E";
			error = Error.PASSWORD_RULE_SHOULD_CONTAIN_UPPERCASE;
			parameters = null;
		} else if (e.getReason() != null && e.getReason().equals("PASSWORD_SHOULD_CONTAIN_SPECIALCHAR")) {
			messageId = "com.ibm.tklm.password.messages.CTGKO0112E";
			error = Error.PASSWORD_RULE_SHOULD_CONTAIN_SPECIALCHAR;
			parameters = null;
		} else {
			// Fallback: the library exception's own localized message becomes the single
			// parameter, and the general id is set again in case an earlier field initializer
			// value was changed.
			messageId = "com.ibm.tklm.password.messages.CTGKO0000E";
			error = Error.GENERAL_ERROR;
			parameters = new Object[] { e.getLocalizedMessage() };

		}
	}

}
