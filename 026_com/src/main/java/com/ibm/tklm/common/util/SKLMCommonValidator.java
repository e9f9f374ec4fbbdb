/*
 * Gives yes/no checks on configuration values: database names, port numbers, host names and
 * timestamps. The string checks rest on two primitives, one that rejects a space character and one
 * that rejects any character from a given set. A null string makes most of these methods throw
 * NullPointerException, but validatePort(String) returns false instead.
 */
package com.ibm.tklm.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SKLMCommonValidator {

	/**
	 * A name passes only if it has no space and none of the listed characters: "my_db" passes,
	 * while "my.db" and "my db" fail.
	 */
	public static boolean validateDatabaseName ( String dbName ) {
		
		boolean retVal = false;
		// only restrict blank space.
		retVal = validateForBlankSpace(dbName);
		if ( retVal ) {
			// check if given database name contains any restricted characters
			String restrictedChars = ".<>&%@-*#![]{}()";		
			retVal = validateForRestrictedChars ( dbName, restrictedChars );
		}
		return retVal;
	}
	
	public static boolean validatePort ( String portVal ) {
		
		boolean retVal = false;
		int port = 0;
		try {
			port = Integer.parseInt(portVal);
			retVal = validatePort ( port );
		} catch ( NumberFormatException ne ) {
			retVal = false;
		}
		return retVal;
	}

	public static boolean validatePort ( int port ) {
		
		boolean retVal = true;
		
		// The accepted range is 0 to 65535 inclusive, so port 0 passes.
		if( port < 0 || port > 65535 ) {
			retVal = false;
		} 
		return retVal;
	}

	public static boolean validateHostName ( String hostName ) {
		
		boolean retVal = false;
		
		if ( validateForBlankSpace(hostName) ) {
			
			try {
				// Name resolution can block. An unresolvable name prints to standard output and
				// the method returns false.
				InetAddress.getByName(hostName);
				retVal = true;
			} catch ( UnknownHostException e) {
				System.out.println ( "Error finding hostname : " + hostName + "; e.printStackTrace() => " + e );
			}
		}
		return retVal;
	}
	
	public static boolean validateTimestamp ( String timeStamp ) {
		
		boolean retVal = true;
		// only restrict certain special characters
		String restrictedChars = "<>&%@*![]{}()";
		retVal = validateForRestrictedChars ( timeStamp, restrictedChars ); 
		
		return retVal;
		
	}
	
	public static boolean validateForRestrictedChars ( String value, String restrictedChars ) {
		boolean retVal = true;
		String eachChar = null;
		
        int totalChars = restrictedChars.length();
        for ( int i=0; i < totalChars; i++ ) {
        	eachChar = restrictedChars.substring( i, i+1 );
            if ( value.contains( eachChar)  ) {
            	retVal = false;
            	break;
            }
        }
        return retVal;
	}
	
    public static boolean validateForBlankSpace ( String value ) {
    	// Only the ASCII space is checked, so tabs and other whitespace pass.
    	return ( ! value.contains(" ") );
	}
}
