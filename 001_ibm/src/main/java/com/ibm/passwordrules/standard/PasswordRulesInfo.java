package com.ibm.passwordrules.standard;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Properties;

/**
 * Class representing a set of password rules.
 */
public class PasswordRulesInfo implements Serializable {

    /**
     * Serialization value for this class
     */
    private static final long serialVersionUID = -2077533815042770286L;

    /**
     * Current version.
     */
    private static final String VERSION = "1.0";

    /**
     * Minimum password length value (-1 if not defined).
     */
    private int minLength = -1;

    /**
     * Maximum password length value (-1 if not restricted).
     */
    private int maxLength = -1;

    /**
     * Minimum number of distinct characters.
     */
    private int minDistinctChars = -1;

    /**
     * Minimum number of alphabetic characters.
     */
    private int minAlphabeticChars = -1;

    /**
     * Minimum number of digit (numeric) characters.
     */
    private int minDigitChars = -1;

    /**
     * Maximum number of sequential characters (numbers or letters).
     */
    private int maxSequentialCharacters = -1;

    /**
     * Number of previous passwords used to determine valid repeats.
     */
    private int repeatedHistoryLength = -1;

    /**
     * Number of previous passwords to check reversed characters for.
     */
    private int reversedHistoryLength = -1;

    /**
     * Flag indicating if user ID may be included (case-sensitive) in password.
     */
    private boolean allowUserID = true;
    /**
     * Flag indicating if user ID may be included (case-insensitive) in password.
     */
    private boolean allowUserIDCaseInsensitive = true;

    /**
     * Flag indicating if user name may be included (case-sensitive) in password.
     */
    private boolean allowUserName = true;
    /**
     * Flag indicating if user name may be included (case-insensitive) in password.
     */
    private boolean allowUserNameCaseInsensitive = true;
    /**
     * Flag indicating if password may be in dictionary
     */
    private boolean allowInDictionary = true;

    /**
     * String of characters that are invalid in a password.
     */
    private String invalidChars = null;

    /**
     * String of characters that are required in a password.
     */
    private String requiredChars = null;

    /**
     * String of characters that can only be used in a password.
     */
    private String restrictedToChars = null;

    /**
     * String of characters that can start a password.
     */
    private String startsWithChars = null;

    /**
     * Minimum length of time before password can be changed
     */
    private long minValidityPeriod = -1;

    /**
     * Maximum length of time for how long a password is valid
     */
    private long maxValidityPeriod = -1;

    /**
     * Properties containing custom password rules and their values.
     */
    private Properties m_customRules = null;

    /**
     * New objects start at VERSION. A deserialized object keeps whatever value was serialized with
     * it.
     */
    private String version = VERSION;

    /**
     * Constructor.
     */
    public PasswordRulesInfo() {
    }

    /**
     * Get the version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Set the version.
     */
    public void setVersion(String version) {
        // No check is made here, so any string, including null, is stored.
        this.version = version;
    }

    /**
     * Get the minimum password length value.
     * 
     * @return int - value of 0 or greater indicates minimum length; -1 indicates that value is not defined/applicable
     */
    public int getMinLength() {
        // -1 is the default and means no minimum is defined.
        return this.minLength;
    }

    /**
     * Set the minimum password length value.
     * 
     * @param minLength
     *            int - value of 0 or greater indicates minimum length; -1 indicates that value is not defined/applicable
     */
    public void setMinLength(int minLength) {
        // No range check is made here. Values below -1, or values above maxLength, are stored as
        // given.
        this.minLength = minLength;
    }

    /**
     * Get the maximum password length value.
     * 
     * @return int - value of 0 or greater indicates maximum length; -1 indicates that length is not restricted
     */
    public int getMaxLength() {
        // -1 is the default and means the length is unrestricted.
        return this.maxLength;
    }

    /**
     * Set the maximum password length value.
     * 
     * @param maxLength
     *            int - value of 0 or greater indicates maximum length; -1 indicates that length is not restricted
     */
    public void setMaxLength(int maxLength) {
        // This value is stored without comparing it against minLength.
        this.maxLength = maxLength;
    }

    /**
     * Get the maximum number of consecutively occurring sequential characters (class of characters: numbers or letters)
     * 
     * @return int - a value of 0 or greater indicates maximum number of sequential characters; -1 indicates no maximum
     */
    public int getMaxSequentialCharacters() {
        // 0 or more sets the limit, and -1 means there is no maximum.
        return maxSequentialCharacters;
    }

    /**
     * Set the maximum number of consecutively occurring sequential characters (class of characters: numbers or letters)
     * 
     * @param maxSequentialCharacters
     *            - a value of 0 or greater indicates maximum number of sequential characters; -1 indicates no maximum
     */
    public void setMaxSequentialCharacters(int maxSequentialCharacters) {
        // This value is stored as given, with no range check.
        this.maxSequentialCharacters = maxSequentialCharacters;
    }

    /**
     * Get the minimum number of distinct characters required.
     * 
     * @return int - a value of 0 or greater indicates the minimum number of distinct characters whereas -1 indicates
     *         any value is allowed.
     */
    public int getMinDistinctCharacters() {
        // The default is -1, which means any count of distinct characters is allowed.
        return minDistinctChars;
    }

    /**
     * Set the minimum number of distinct characters required.
     * 
     * @param minDistinctChars
     *            int - a value of 0 or greater indicates the minimum number of distinct characters whereas -1 indicates
     *            any value is allowed.
     */
    public void setMinDistinctCharacters(int minDistinctChars) {
        // This value is stored as given. Negative values other than -1 are not rejected.
        this.minDistinctChars = minDistinctChars;
    }

    /**
     * Get the minimum number of alphabetic (letter) characters required.
     * 
     * @return int - a value of 0 or greater indicates the minimum number of letter characters required whereas -1
     *         indicates any value is allowed.
     */
    public int getMinAlphabeticCharacters() {
        // The default is -1, which means no minimum number of letters.
        return minAlphabeticChars;
    }

    /**
     * Set the minimum number of alphabetic (letter) characters required.
     * 
     * @param minAlphabeticChars
     *            int - a value of 0 or greater indicates the minimum number of letter characters required whereas -1
     *            indicates any value is allowed.
     */
    public void setMinAlphabeticCharacters(int minAlphabeticChars) {
        // This value is stored as given, with no range check.
        this.minAlphabeticChars = minAlphabeticChars;
    }

    /**
     * Get the minimum number of digit (numeric) characters required.
     * 
     * @return int - a value of 0 or greater indicates the minimum number of digit characters required whereas -1
     *         indicates any value is allowed.
     */
    public int getMinDigitCharacters() {
        // The default is -1, which means no minimum number of digits.
        return minDigitChars;
    }

    /**
     * Set the minimum number of digit (numeric) characters required.
     * 
     * @param minDigitChars
     *            int - a value of 0 or greater indicates the minimum number of digit characters required whereas -1
     *            indicates any value is allowed.
     */
    public void setMinDigitCharacters(int minDigitChars) {
        // This value is stored as given, with no range check.
        this.minDigitChars = minDigitChars;
    }

    /**
     * Get the invalid characters for a password.
     * 
     * @return String - string containing the characters that may not appear in a password.
     *         Will be null if all characters are allowed.
     */
    public String getInvalidChars() {
        // null is the default and means no character is forbidden. An empty string is returned as
        // it was set and is distinct from null.
        return this.invalidChars;
    }

    /**
     * Set the invalid characters for a password.
     * 
     * @param invalidChars
     *            String - string containing the characters that may not appear in a password
     */
    public void setInvalidChars(String invalidChars) {
        // The value is stored as given. No overlap check is made against requiredChars or
        // restrictedToChars.
        this.invalidChars = invalidChars;
    }

    /**
     * Get the required characters for a password.
     * 
     * @return String - string containing the characters that must appear in a password.
     *         Will be null if no characters are required.
     */
    public String getRequiredChars() {
        // null is the default and means no character is required.
        return this.requiredChars;
    }

    /**
     * Set the required characters for a password.
     * 
     * @param requiredChars
     *            String - string containing the characters that must appear in a password
     */
    public void setRequiredChars(String requiredChars) {
        // The value is stored as given. It is not checked against invalidChars.
        this.requiredChars = requiredChars;
    }

    /**
     * Get the restricted to characters for a password.
     * 
     * @return String - string containing the characters that may appear in a password.
     *         Will be null if all characters are allowed.
     */
    public String getRestrictedToChars() {
        // null is the default and means every character is allowed.
        return this.restrictedToChars;
    }

    /**
     * Set the restricted to characters for a password.
     * 
     * @param restrictedToChars
     *            String - string containing the characters that may appear in a password
     */
    public void setRestrictedToChars(String restrictedToChars) {
        // The value is stored as given. It is not checked for conflicts with the other character
        // fields.
        this.restrictedToChars = restrictedToChars;
    }

    /**
     * Get the starts with characters for a password.
     * 
     * @return String - string containing the characters that may start a password.
     *         Will be null if there is no restriction.
     */
    public String getStartsWithChars() {
        // null is the default and means any character may start the password.
        return this.startsWithChars;
    }

    /**
     * Set the starts with characters for a password.
     * 
     * @param startsWithChars
     *            String - string containing the characters that may start a password
     */
    public void setStartsWithChars(String startsWithChars) {
        // The value is stored as given. It is not checked against restrictedToChars.
        this.startsWithChars = startsWithChars;
    }

    /**
     * Get the length of the password history to search for repeated characters.
     * 
     * @return int - a value of 0 or greater indicates the number of previous passwords to search for repeated characters
     *         in whereas -1 indicates no maximum restriction.
     */
    public int getRepeatedHistoryLength() {
        // The default is -1. A value of 0 or more is the number of earlier passwords searched.
        return repeatedHistoryLength;
    }

    /**
     * Set the length of the password history to search for repeated characters.
     * 
     * @param repeatedHistoryLength
     *            int - a value of 0 or greater indicates the number of previous passwords to search for repeated
     *            characters
     *            in whereas -1 indicates no maximum restriction.
     */
    public void setRepeatedHistoryLength(int repeatedHistoryLength) {
        // This value is stored as given, with no range check.
        this.repeatedHistoryLength = repeatedHistoryLength;
    }

    /**
     * Get the length of the password history to search for reversed characters.
     * 
     * @return int - a value of 0 or greater indicates the number of previous passwords to search for characters
     *         reversed in whereas -1 indicates no maximum restriction.
     */
    public int getReversedHistoryLength() {
        // The default is -1. A value of 0 or more is the number of earlier passwords searched for
        // reversed characters.
        return reversedHistoryLength;
    }

    /**
     * Set the length of the password history to search for reversed characters.
     * 
     * @param reversedHistoryLength
     *            int - a value of 0 or greater indicates the number of previous passwords to search for characters
     *            reversed in whereas -1 indicates no maximum restriction.
     */
    public void setReversedHistoryLength(int reversedHistoryLength) {
        // This value is stored as given, with no range check.
        this.reversedHistoryLength = reversedHistoryLength;
    }

    /**
     * Get if the password may contain the user name (case-sensitive).
     * 
     * @return boolean - flag indicating if password may include portions of the user name
     */
    public boolean getAllowUserName() {
        // The default is true, so the user name is allowed until this is set to false.
        return this.allowUserName;
    }

    /**
     * Set if the password may contain the user name (case-sensitive).
     * 
     * @param allowUserName
     *            boolean - flag indicating if password may include portions of the user name
     */
    public void setAllowUserName(boolean allowUserName) {
        this.allowUserName = allowUserName;
    }

    /**
     * Get if the password may contain the user name (case-insensitive).
     * 
     * @return boolean - flag indicating if password may include portions of the user name
     */
    public boolean getAllowUserNameCaseInsensitive() {
        // The default is true. This flag is independent of the case-sensitive flag.
        return this.allowUserNameCaseInsensitive;
    }

    /**
     * Set if the password may contain the user name (case-insensitive).
     * 
     * @param allowUserNameCaseInsensitive
     *            boolean - flag indicating if password may include portions of the user name
     */
    public void setAllowUserNameCaseInsensitive(boolean allowUserNameCaseInsensitive) {
        this.allowUserNameCaseInsensitive = allowUserNameCaseInsensitive;
    }

    /**
     * Get if the password may contain the user ID (case-sensitive).
     * 
     * @return boolean - flag indicating if password may include portions of the user ID
     */
    public boolean getAllowUserID() {
        // The default is true, so the user ID is allowed unless this is set to false.
        return this.allowUserID;
    }

    /**
     * Set if the password may contain the user ID (case-sensitive).
     * 
     * @param allowUserID
     *            boolean - flag indicating if password may include portions of the user ID
     */
    public void setAllowUserID(boolean allowUserID) {
        this.allowUserID = allowUserID;
    }

    /**
     * Get if the password may contain the user ID (case-insensitive).
     * 
     * @return boolean - flag indicating if password may include portions of the user ID
     */
    public boolean getAllowUserIDCaseInsensitive() {
        // The default is true. This flag is independent of allowUserID.
        return this.allowUserIDCaseInsensitive;
    }

    /**
     * Set if the password may contain the user ID (case-insensitive).
     * 
     * @param allowUserIDCaseInsensitive
     *            boolean - flag indicating if password may include portions of the user ID
     */
    public void setAllowUserIDCaseInsensitive(boolean allowUserIDCaseInsensitive) {
        this.allowUserIDCaseInsensitive = allowUserIDCaseInsensitive;
    }

    /**
     * Get the minimum validity period.
     * 
     * @return long - value indicating duration of time before a password can be changed
     */
    public long getMinValidityPeriod() {
        // The default is -1. No time unit is fixed by this class.
        return this.minValidityPeriod;
    }

    /**
     * Set the minimum validity period.
     * 
     * @param minValidityPeriod
     *            long - value indicating duration of time before a password can be changed
     */
    public void setMinValidityPeriod(long minValidityPeriod) {
        // The value is stored as given. It is not compared with maxValidityPeriod.
        this.minValidityPeriod = minValidityPeriod;
    }

    /**
     * Get the maximum validity period.
     * 
     * @return long - value indicating duration of time before a password must be changed
     */
    public long getMaxValidityPeriod() {
        // The default is -1. No time unit is fixed by this class.
        return this.maxValidityPeriod;
    }

    /**
     * Set the maximum validity period.
     * 
     * @param maxValidityPeriod
     *            long - value indicating duration of time before a password must be changed
     */
    public void setMaxValidityPeriod(long maxValidityPeriod) {
        // The value is stored as given. It is not compared with minValidityPeriod.
        this.maxValidityPeriod = maxValidityPeriod;
    }

    /**
     * Get if the password may be in a dictionary
     */
    public boolean getAllowInDictionary() {
        // The default is true, so dictionary words are allowed unless this is set to false.
        return this.allowInDictionary;
    }

    /**
     * Set if the password may be in a dictionary
     */
    public void setAllowInDictionary(boolean allowInDictionary) {
        this.allowInDictionary = allowInDictionary;
    }

    /**
     * Get a String representation of this object.
     * 
     * @return String - a String representation of this object
     */
    public String toString() {
        // Each fixed field below is followed by a CR LF pair.
        String newLine = "\r\n";
        StringBuffer buff = new StringBuffer();

        buff.append("MinLength: " + getMinLength());
        buff.append(newLine);
        buff.append("MaxLength: " + getMaxLength());
        buff.append(newLine);
        buff.append("MaxSequentialCharacters: " + getMaxSequentialCharacters());
        buff.append(newLine);
        buff.append("MinDistinctCharacters: " + getMinDistinctCharacters());
        buff.append(newLine);
        buff.append("MinDigitCharacters: " + getMinDigitCharacters());
        buff.append(newLine);
        buff.append("MinAlphabeticCharacters: " + getMinAlphabeticCharacters());
        buff.append(newLine);
        buff.append("InvalidChars: " + getInvalidChars());
        buff.append(newLine);
        buff.append("RequiredChars: " + getRequiredChars());
        buff.append(newLine);
        buff.append("RestrictedToChars: " + getRestrictedToChars());
        buff.append(newLine);
        buff.append("StartsWithChars: " + getStartsWithChars());
        buff.append(newLine);
        buff.append("RepeatedHistoryLength: " + getRepeatedHistoryLength());
        buff.append(newLine);
        buff.append("ReversedHistoryLength: " + getReversedHistoryLength());
        buff.append(newLine);
        buff.append("AllowUserName: " + getAllowUserName());
        buff.append(newLine);
        buff.append("AllowUserNameCaseInsensitive: " + getAllowUserNameCaseInsensitive());
        buff.append(newLine);
        buff.append("AllowUserID: " + getAllowUserID());
        buff.append(newLine);
        buff.append("AllowUserIDCaseInsensitive: " + getAllowUserIDCaseInsensitive());
        buff.append(newLine);
        buff.append("MinValidityPeriod : " + getMinValidityPeriod());
        buff.append(newLine);
        buff.append("MaxValidityPeriod: " + getMaxValidityPeriod());
        buff.append(newLine);

        // Custom rules appear only when a map exists. Their order follows the Properties hash
        // order, not the order they were added.
        if (m_customRules != null) {
            Iterator<?> iter = m_customRules.keySet().iterator();
            while (iter.hasNext()) {
                // This cast requires String keys. A map passed to setCustomRules that holds a
                // non-String key makes toString throw ClassCastException.
                String key = (String) iter.next();
                Object value = m_customRules.get(key);
                if (value != null) {
                    buff.append("CustomRule(" + key + "): " + value.toString());
                } else {
                    buff.append("CustomRule(" + key + "): ");
                }
            }
        }
        return buff.toString();
    }

    /**
     * Add a custom rule.
     * 
     * @param name
     *            String - Name of custom rule
     * @param value
     *            String - Value of custom rule
     */
    public void addCustomRule(String name, String value) {
        // The map is created on the first add, so getCustomRules returns null until a rule is
        // added or a map is set.
        if (m_customRules == null) {
            m_customRules = new Properties();
        }
        // Properties is a Hashtable, so a null name or value throws NullPointerException. Adding
        // the same name again replaces the earlier value.
        m_customRules.put(name, value);
    }

    /**
     * Get the Properties containing custom rules.
     * 
     * @return Properties object
     */
    public Properties getCustomRules() {
        // This returns the stored map itself, so changes made through it show up in this object.
        return m_customRules;
    }

    /**
     * Set the Properties object containing custom rules.
     * 
     * @param customRules
     *            Properties - Map containing custom rules
     */
    public void setCustomRules(Properties customRules) {
        // The reference is kept as given. null removes all custom rules, including those added
        // earlier.
        m_customRules = customRules;
    }

    /**
     * Check if the provided String is the name for a custom rule that is embedded
     * within a Text Box.
     * 
     * @param rule
     * @return boolean - flag indicating if the String represents the name of a custom rule that is of type Text Box
     */
    public static boolean isRuleTypeTextBox(String rule) {
        // This always returns false, and the argument is never read.
        return false;
    }

}
