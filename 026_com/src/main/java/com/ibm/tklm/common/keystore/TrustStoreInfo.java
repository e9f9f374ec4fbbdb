/*
 * Holds one string, built once in the static initializer by XOR-unmasking a character array and
 * interning it, and hands it out through a static getter.
 */
package com.ibm.tklm.common.keystore;

public class TrustStoreInfo {
  private static final String data;
  
  public static String getData() {
    return data;
  }

  static {
    char[] charArray = 
		"".toCharArray();

    // unmask each character with a repeating five-value XOR key
    for (int i = 0; i < charArray.length; i++) {
      charArray[i] = (char)(charArray[i] ^ (i % 5 == 0 ? 6 : i % 5 == 1 ? 119 : i % 5 == 2 ? 61 : i % 5 == 3 ? 107 : 8));
    }
    data = new String(charArray).intern();
  }
}
