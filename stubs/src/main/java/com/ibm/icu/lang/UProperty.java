// Stand-in for com.ibm.icu.lang.UProperty (ICU's character property names), written from its callers.
package com.ibm.icu.lang;

/** Names of the character properties that UCharacter answers for. */
public interface UProperty {

	int EAST_ASIAN_WIDTH = 0x1004;
}
