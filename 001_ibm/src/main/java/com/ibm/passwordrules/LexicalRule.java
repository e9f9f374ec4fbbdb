package com.ibm.passwordrules;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class can be used as the base class for any user-defined lexical rule.
 */
public abstract class LexicalRule implements RuleInterface, Cloneable, Serializable {

	private static final long serialVersionUID = 6710128283234802046L;

	/** The default maximum number of sequential repeated characters is 2 **/
	public static final int DEFAULT_MAX_SEQUENTIAL_CHARACTERS = 2;
	
	/** password may only contain uppercase characters **/
	public static final int UPPER_CASE_ONLY = 0;
	
	/** password may only contain lowercase characters **/
	public static final int LOWER_CASE_ONLY = 1;

	
	/**
	 * This method returns the union of two character lists.  The resulting array has no duplicate
	 * characters.
	 * 
	 * @param list1 char array 1
	 * @param list2 char array 2
	 * @return char array of union of list1 and list2
	 */
	protected char[] union(char[] list1, char[] list2) {
		// The result keeps first-seen order, list1 first and then new characters from list2.
		// Example: "abca" and "cd" give "abcd".
		Set<Character> set1 = makeSet(list1);	
		Set<Character> set2 = makeSet(list2);
		set1.addAll(set2);
		return makeCharList(set1);
	}

	/**
	 * This method returns the intersection of two character lists.  The resulting array has no duplicate
	 * characters.
	 * 
	 * @param list1 char array 1
	 * @param list2 char array 2
	 * @return list of characters in intersection of list1 and list2
	 */
	protected char[] intersection(char[] list1, char[] list2) {
		// The result follows list1's order. Example: "abca" and "cad" give "ac".
		Set<Character> set1 = makeSet(list1);	
		Set<Character> set2 = makeSet(list2);
		set1.retainAll(set2);
		return makeCharList(set1);
	}

	/**
	 * Create a set of characters from a char array.
	 * 
	 * @param list char array of char
	 * @return set of characters
	 */
	protected Set<Character> makeSet(char[] list) {
		// LinkedHashSet drops duplicates and keeps first-occurrence order. A null list throws
		// NullPointerException at list.length.
		LinkedHashSet<Character> set = new LinkedHashSet<Character>(list.length);
		for (int i=0; i<list.length; i++)
			set.add(new Character(list[i]));
		return set;
	}

	/**
	 * Create a char array from a set of characters
	 * 
	 * @param c collection of characters
	 * @return list of characters from collection c
	 */
	protected char[] makeCharList(Collection<Character> c) {
		// Accepts any collection. Duplicates in a collection that is not a set are kept in the
		// array.
		Character[] characterList = c.toArray(new Character[0]);
		char[] charList = new char[characterList.length];
		for (int i=0; i<characterList.length; i++)
			charList[i] = characterList[i].charValue();
		return charList;
	}
	
	/**
	 * This method is a no-op in the context of a lexical rule.
	 * 
	 * @see RuleInterface#constrain(PasswordGeneratorInterface)
	 */
	public void constrain(PasswordGeneratorInterface generator) {
	}

	/**
	 * @see RuleInterface#validateSafe(String, UserProfileContextInterface)
	 */
	public boolean validateSafe(String password, UserProfileContextInterface validationInfo) {
		try {
			// Any exception, including runtime ones such as a null password, is reported as false.
			return validate(password, validationInfo);
		}
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * This method has no significance within the context of a lexical rule.  This method will
	 * throw a RuntimeException.
	 * @see RuleInterface#getParameter()
	 */
	public String getParameter() {
		// A subclass that does not override this throws on every call.
		throw new RuntimeException("This method in is not valid in the context of this class!\n" +
				"Each standard rule class has its own method for getting constraining parameter value."); 
	}
	
	/**
	 * This method has no significance within the context of a lexical rule.  This method will
	 * throw a RuntimeException.
	 * @see RuleInterface#setParameter
	 */
	public void setParameter(String intRepresentation) {
		throw new RuntimeException("This method in is not valid in the context of this class!\n" +
				"Each standard rule class has its own method for setting constraining parameter value.");
	}
}
