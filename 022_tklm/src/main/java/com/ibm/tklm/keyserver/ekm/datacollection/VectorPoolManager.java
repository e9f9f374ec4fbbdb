/*
 * Keeps a growable pool of Vectors in static arrays: getVector hands out the highest-indexed free
 * vector, growing both arrays by ten when none is free, and returnVector frees and empties one.
 * Because the arrays are static, each constructor call replaces the whole pool, so it must run
 * before either method.
 */
package com.ibm.tklm.keyserver.ekm.datacollection;

import java.util.Vector;

public class VectorPoolManager {
	static Vector[] pool;
	static boolean[] inUse; 
	private static final String errorPrefix;

	// Decodes the error message prefix
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 45;
				break;
			case 1:
				mask = 93;
				break;
			case 2:
				mask = 18;
				break;
			case 3:
				mask = 97;
				break;
			case 4:
				mask = 25;
				break;
			case 5:
				mask = 124;
				break;
			default:
				mask = 92;
				break;
			}
			chars[index] = (char) (chars[index] ^ (103 ^ mask));
			index++;
		} while (index < chars.length);
		errorPrefix = new String(chars).intern();
	}
	
	public VectorPoolManager( int size )
	{
		pool = new Vector[size];
		inUse = new boolean[size];
		for( int i = pool.length -1 ; i >=0; i-- ) 
		{
			pool[i] =  new Vector();
			inUse[i] = false;
		}
		
	}
	
	public static synchronized Vector getVector() {
		
		// Scans from the top down, so a fresh pool of 25 hands out pool[24] first.
		for (int i = inUse.length-1; i >= 0; i--) {
			if (!inUse[i]) {
				inUse[i] = true;
				return pool[i];
			}
		}
		// Create expanded arrays of the regular vectors
		boolean newBool[] = new boolean[inUse.length + 10];
		System.arraycopy(inUse, 0, newBool, 0, inUse.length);
		inUse = newBool;
		int oldLength = pool.length;
		Vector newVector[] = new Vector[pool.length + 10];
		System.arraycopy(pool, 0, newVector, 0, pool.length);
		pool = newVector;
		for( int i = oldLength; i < pool.length; i++ ) 
		{
			pool[i] =  new Vector();
			inUse[i] = false;
		}
		
		// After growing from 25 to 35, slot 34 is taken and slots 25 to 33 stay free.
		inUse[pool.length -1] = true;
		return pool[pool.length - 1];
	}
	
	public static synchronized void returnVector(Vector vector) {
		
		for (int i = inUse.length - 1; i >= 0; i--) {
			// Compares by identity, so only the exact pooled object matches; any other vector
			// reaches the throw.
			if (pool[i] == vector) {
				inUse[i] = false;
				// Emptying it here means the next getVector caller receives an empty vector.
				vector.setSize(0);
				return;
			}
		}
		throw new RuntimeException(errorPrefix + vector);
	}
}
