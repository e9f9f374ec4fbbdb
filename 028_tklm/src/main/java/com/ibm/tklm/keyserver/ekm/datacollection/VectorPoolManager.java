/*
 * Keeps reusable vectors in static arrays shared across the class: the constructor fills them,
 * getVector marks a free one busy and hands it out, and returnVector empties it and frees its
 * slot; the constructor must run first.
 */
package com.ibm.tklm.keyserver.ekm.datacollection;

import java.util.Vector;

public class VectorPoolManager {

	static Vector[] pool = null;
	static boolean[] inUse = null;
	private static final String NOT_FOUND_MESSAGE;

	// Decodes the message used when a returned vector is not in the pool.
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 59;
				break;
			case 1:
				mask = 80;
				break;
			case 2:
				mask = 27;
				break;
			case 3:
				mask = 100;
				break;
			case 4:
				mask = 34;
				break;
			case 5:
				mask = 56;
				break;
			default:
				mask = 79;
				break;
			}
			chars[index] = (char) (chars[index] ^ (46 ^ mask));
			index++;
		} while (index < chars.length);
		NOT_FOUND_MESSAGE = new String(chars).intern();
	}

	public VectorPoolManager(int DesiredMaxSize) {

		pool = new Vector[DesiredMaxSize];
		inUse = new boolean[DesiredMaxSize];
		for (int i = pool.length - 1; i >= 0; i--) {
			pool[i] = new Vector();
			inUse[i] = false;
		}

	}

	public static synchronized Vector getVector() {
		for (int i = inUse.length - 1; i >= 0; i--) {
			if (inUse[i] == false) {
				inUse[i] = true;
				return pool[i];
			}
		}
		// With every slot busy, both arrays grow by ten with old entries kept, and the last new
		// slot is handed out, so a pool of 25 becomes 35 and slot 34 is returned.
		boolean[] copiedUse = inUse;
		Vector[] copiedPool = pool;
		inUse = new boolean[copiedUse.length + 10];
		System.arraycopy(copiedUse, 0, inUse, 0, copiedUse.length);
		pool = new Vector[copiedPool.length + 10];
		System.arraycopy(copiedPool, 0, pool, 0, copiedPool.length);
		for (int i = copiedPool.length; i < pool.length; i++) {
			pool[i] = new Vector();
			inUse[i] = false;
		}
		inUse[pool.length - 1] = true;
		
		return pool[pool.length - 1];
	}

	public static synchronized void returnVector(Vector v) {

		for (int i = inUse.length - 1; i >= 0; i--) {
			// Matching uses identity rather than equals, so an equal but different vector falls
			// through to the exception.
			if (pool[i] == v) {
				inUse[i] = false;
				v.setSize(0);
				return;
			}

		}
		throw new RuntimeException(NOT_FOUND_MESSAGE + v);
	}
}
