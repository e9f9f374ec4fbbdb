/*
 * Keeps a growable pool of Vector objects with a parallel in-use flag array, both held in static
 * fields so every instance and caller shares one pool. The constructor sizes and fills that pool,
 * getVector claims a free vector, and returnVector releases one and empties it; both methods are
 * synchronized on the class.
 */
package com.ibm.tklm.keyserver.ekm.datacollection;

import java.util.Vector;

public class VectorPoolManager{

	/**
	 * Parallel arrays: inUse[i] tells whether pool[i] is handed out, and both always have the same
	 * length.
	 */
	static Vector[] pool;
	static boolean[] inUse;
	private static final String errorPrefix;
	
	// Decodes the error message prefix
	static {
		char[] data_iii = "".toCharArray();
		int iii = 0;
		do
		{
			int hash;
			switch( iii % 7 )
			{
				case 0:
					hash = 79;
					break;
				case 1:
					hash = 53;
					break;
				case 2:
					hash = 24;
					break;
				case 3:
					hash = 36;
					break;
				case 4:
					hash = 38;
					break;
				case 5:
					hash = 79;
					break;
				default:
					hash = 48;
					break;
			}
			// Each character is XORed with 18 combined with a value cycling over seven positions.
			data_iii[iii] = (char) (data_iii[iii] ^ (18 ^ hash));
			iii++;
		} while (iii < data_iii.length);
		errorPrefix = new String(data_iii).intern();
	}

	/**
	 * Replaces the static arrays, so creating another manager discards the state of vectors
	 * already handed out.
	 */
	public VectorPoolManager(int size) {
		pool = new Vector[size];
		inUse = new boolean[size];
		for(int i=pool.length-1 ; i >=0 ; i--) {
			pool[i] = new Vector();
			inUse[i] = false;
		}
	}

    public static synchronized Vector getVector() {
    	// Searches from the highest index down and hands out the first free vector.
    	for(int i=inUse.length-1; i >= 0 ; i--) {
    		if(inUse[i] == false) {
    			inUse[i] = true;
    			return pool[i]; 
    		}
    	}

    	// When every vector is busy, both arrays grow by 10, e.g. 25 taken becomes 35 slots with
    	// index 34 returned and 25 to 33 free.
    	boolean[] tmpBoolArray = inUse;
    	inUse = new boolean[tmpBoolArray.length + 10];
    	System.arraycopy(tmpBoolArray, 0, inUse, 0, tmpBoolArray.length);
    	Vector[] tmpVectorArray = pool;
    	pool = new Vector[tmpVectorArray.length + 10];
    	System.arraycopy(tmpVectorArray, 0, pool, 0, tmpVectorArray.length);
    	// Initialize rest of pool and inuse


    	for(int i=tmpVectorArray.length; i < pool.length; i++) {
    	    pool[i] = new Vector();
    	inUse[i] = false;
    	}

    	// Mark the last new vector as in use and return it
    	inUse[pool.length-1] = true;
    	return pool[pool.length-1];
    }                    

    public static synchronized void returnVector(Vector v) {
    	for(int i=inUse.length - 1; i >= 0; i--) {
    		// Matches by identity, not equals, and clears the vector's contents before it can be
    		// reused.
    		if(pool[i] == v) {
    			inUse[i] = false;
    			v.setSize(0);
    			return;
    		}   
    	}
		// A vector that did not come from the pool raises a RuntimeException with the prefix and
		// the vector's text.
		throw new RuntimeException(errorPrefix+ v);
    }
	
}
