/*
 * Keeps reusable Vectors in static arrays, so all instances share one pool, which the constructor
 * must create before getVector or returnVector is called. getVector hands out free slots from the
 * highest index down and grows the pool by ten when all are taken; returnVector frees a slot
 * matched by identity and empties its Vector.
 */
package com.ibm.tklm.keyserver.ekm.datacollection;

import java.util.Vector;

public class VectorPoolManager {
	
	static Vector[] pool;
	static boolean[] inUse;

	// Stored XOR-masked with a repeating five-value key
	private static final char[] TEXT_KEY = {44, 22, 120, 55, 20};
	private static final String EXCEPTION_TEXT;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= TEXT_KEY[i % TEXT_KEY.length];
		EXCEPTION_TEXT = new String(chars).intern();
	}

	public VectorPoolManager (int size) {
		int i;
		pool = new Vector[size];
		inUse = new boolean[size];

		for (i = pool.length-1; i >= 0; i--) {
			pool[i] = new Vector();
			inUse[i] = false;
		}
	}

	public static synchronized Vector getVector() {
		int i;

		// With 25 slots, the first call returns pool[24].
		for (i = inUse.length-1; i >= 0; i--)
			if (inUse[i] == false) {
				inUse[i] = true;
				return pool[i];
			}

		/**
		 * If we get here, we need to expand the pool by 10
		 * elements...
		 */
		boolean[] origUse = inUse;
		// When all 25 slots are taken, both arrays grow to 35 and pool[34] is returned.
		inUse = new boolean[origUse.length+10];
		System.arraycopy(origUse, 0, inUse, 0, origUse.length);
		
		Vector[] origPool = pool;
		pool = new Vector[origPool.length+10];
		System.arraycopy(origPool, 0, pool, 0, origPool.length);

		for (i = origPool.length; i < pool.length; i++) {
			pool[i] = new Vector();
			inUse[i] = false;
		}

		inUse[pool.length - 1] = true;

		return pool[pool.length-1];
	}

	public static synchronized void returnVector (Vector v) {
		int i;

		for (i = inUse.length - 1; i >= 0; i--) {
			// Matching is by reference, so an equal but different Vector falls through to the
			// RuntimeException.
			if (pool[i] == v) {
				inUse[i] = false;
				v.setSize(0);
				return;
			}
		}

		throw new RuntimeException(EXCEPTION_TEXT + v);
	}
}
