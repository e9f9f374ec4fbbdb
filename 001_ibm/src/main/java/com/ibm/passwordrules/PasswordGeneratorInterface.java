package com.ibm.passwordrules;

/**
 * A password generator produces passwords that satisfy the constraints applied to it by password rules
 * through RuleInterface's constrain() method.
 * 
 * Typical use:
 * 
 * 1. Create a generator.
 * 2. Initialize it with the constraining password rules value.
 *    generator.initialize(passwordRulesValue)
 * 3. Generate a password.
 *    password = generator.generate()
 */
public interface PasswordGeneratorInterface {

	/**
	 * Integer.MAX_VALUE can never be a real character position, so it can mark the last character
	 * in index arguments such as setCharListAt's end. LengthConstraint and MaxLengthConstraint
	 * likewise treat a max of Integer.MAX_VALUE as no length to pass to setLength.
	 */
	public static final int LAST_CHARACTER_INDEX = Integer.MAX_VALUE;
	
	/**
	 * This method drives the password generation.  The method returns a password.
	 * @return a string representation of the password.
	 */
	public String generate();
	
	/**
	 * This method tells the generator the desired length of the password.
	 * @param i the password length
	 */
	public void setLength(int i);
	
	/**
	 * This method tells the generator to add characters to the current “valid characters” list.
	 * @param charList the characters to include in the list
	 */
	public void addChars(char[] charList);
	
	/**
	 * This method tells the generator to remove characters from the current “valid characters” list.
	 * @param charList the  characters to exclude from the list
	 */
	public void removeChars(char[] charList);
	
	/**
	 * This method tells the generator to allow all upper case characters (A-Z).
	 */
	public void allUpperCase();
	
	/**
	 * This method tells the generator to allow all lowercase characters (a-z).
	 */
	public void allLowerCase();
	
	/**
	 * This method tells the generator to use this character list in password positions start through end,
	 * inclusive.  If these positions already contain characters from a different character list, any shared
	 * characters will occur in both lists (that is, replacing a character list does NOT remove a character
	 * from the universe of possible characters).
	 * 
	 * @param charList character list
	 * @param start start index of character positions to replace
	 * @param end end index of character positions to replace
	 */
	public void setCharListAt(char[] charList, int start, int end);
	
	/**
	 * This method initializes the generator with the constraining password rules value.  Typically this
	 * value will be retrieved from the rule via RuleInterface’s getParameter() method.
	 * 
	 * @param passwordRulesValue rule parameter string
	 */
	public void initialize(String passwordRulesValue);
	
}
