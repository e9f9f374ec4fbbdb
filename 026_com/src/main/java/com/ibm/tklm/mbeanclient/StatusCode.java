/*
 * Pairs integer status codes with message texts: each constant equals the index of its message in
 * the array, so getMessage is a plain lookup.
 */
package com.ibm.tklm.mbeanclient;

public class StatusCode {
	public static final int Success             = 0;
	public static final int InvalidType         = 1;
	public static final int ShortPassword       = 2;
	public static final int InputIsRequired     = 3;
	public static final int UserIdIsRequired    = 4;
	public static final int FileNotExist        = 5;
	public static final int NoPassword   	    = 6;
	public static final int NoKeyStoreLocation  = 7;
	private static String [] messages = new String [] {
		"Success.",
		"Invalid type: ",
		"Password must be 6 character or longer.",
		"Input is required for parameter: ",
		"User Id cannot be null",
		"File does not exist",
		"Password must be specified",
		"Key store file name must be specified"
	};
	public static String getMessage(int code) {
		// Codes outside 0 to 7 throw ArrayIndexOutOfBoundsException; entries 1 and 3 end in ": ",
		// leaving the detail to be appended by the caller.
		return messages[code];
	}
}
