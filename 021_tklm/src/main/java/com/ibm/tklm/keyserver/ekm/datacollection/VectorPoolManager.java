package com.ibm.tklm.keyserver.ekm.datacollection;

import java.util.Vector;

/**
 * Class that maintains pool of vector instances that can move between classes.
 * 
 */
public class VectorPoolManager {
  static Vector[] pool;
  static boolean[] inUse;
	private static final String poolErrorPrefix;
	static {
        // The message prefix is stored XOR-masked
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
			switch (index % 7) {
            case 0:
                mask = 22;
                break;
            case 1:
                mask = 72;
                break;
            case 2:
                mask = 87;
                break;
            case 3:
                mask = 127;
                break;
            case 4:
                mask = 116;
                break;
            case 5:
                mask = 12;
                break;
            default:
                mask = 85;
                break;
            }
            chars[index] = (char)(chars[index] ^ (82 ^ mask));
            index++;
        } while (index < chars.length);
        poolErrorPrefix = new String(chars).intern();
    }

  
  public VectorPoolManager(int poolSize) {
  	pool=new Vector[poolSize];
  	inUse= new boolean[poolSize];
	for(int i=pool.length-1;
	    i>=0;
	    i--) {
		pool[i]=new Vector();
        inUse[i] = false;
		}
	}

  synchronized static public Vector getVector() {
    // Go thru pool of Vectors, if one is not in use,
	//  mark it as in use and return it.
	for (int i=inUse.length-1; i>=0; i--)
		if (!inUse[i]) {
			inUse[i] = true;
			return pool[i];
	}
  	// All Vectors in use
  	// Grow the pool by 10 vectors,
  	// make the last of the new ones in use,
  	//  and return it.
  	boolean tempBoolArray[] = inUse;
  	inUse = new boolean[inUse.length+10];
  	System.arraycopy(tempBoolArray, 0, inUse, 0, tempBoolArray.length);
  	Vector tempObjArray[] = pool;
  	pool = new Vector[pool.length+10];
  	System.arraycopy(tempObjArray, 0, pool, 0, tempObjArray.length);
  	for (int i=tempObjArray.length;
  	     i<pool.length;
	     pool[i]=new Vector(),
  	     inUse[i] = false,
  	     i++);
  	inUse[pool.length-1]=true;
  	return pool[pool.length-1];
  }
  
synchronized public static void returnVector(Vector v){
	// If the vector is found in the pool,
	// mark it as not in use.
	for (int i=inUse.length-1; i>=0; i--)
		if (pool[i] == v) {
			inUse[i] = false;
			v.setSize(0);
			return;
		}
	
	// The vector is not in the pool
	// and therefore it cannot be marked as returned.
	throw new RuntimeException(poolErrorPrefix + v);

  }
}
