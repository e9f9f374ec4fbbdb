/*
 * Maps the separator characters of the attribute text form to named constants: space, comma and
 * both square brackets.
 */
package com.ibm.tklm.common.vobjects.kmip;

public enum KMIPAttributeSyntax {

	SPACE (' '),
	COMMA (','),
	BRACE_OPEN ('['),
	BRACE_CLOSE (']');
	
	private Character c;
	
	private KMIPAttributeSyntax (char c) {
		this.c = Character.valueOf (c);
	}

	/**
	 * Returns the character as a one-character string, for example "[" for BRACE_OPEN.
	 */
	public String value () {
		return c.toString();
	}
}
