/*
 * Keeps a shared pool of Vectors that callers check out with getVector and give back with
 * returnVector. The pool arrays are static, so all instances share them, and each constructor call
 * replaces the pool with iNumber fresh empty vectors. getVector scans from the highest index down
 * for a free slot; when none is free it grows both arrays by ten and hands out the last new slot.
 * Both methods are synchronized on the class, so the arrays and flags change under one lock.
 */
package com.ibm.tklm.keyserver.ekm.datacollection;

import java.util.Vector;

/**
 * This object can be used in any class to get a pooled Vector.
 * It does not currently have a limit on total number or pool size.
 * <p/>
 */

public class VectorPoolManager {

    /**
     * Parallel arrays: inUse[i] tells whether pool[i] is checked out, so both must always keep the
     * same length.
     */
    static Vector pool[];
    static boolean inUse[];


    public VectorPoolManager (int iNumber)
    {
        pool = new Vector[iNumber];
        inUse = new boolean[iNumber];
        for (int i = pool.length - 1; i >= 0; i--) {
            pool[i] = new Vector();
            inUse[i] = false;
        }

    }

    public synchronized static Vector getVector()
    {
        try {
            for (int i = inUse.length - 1; i >= 0; i--) {
                if (!inUse[i]) {
                    inUse[i] = true;
                    return pool[i];
                }
            }
            // Growth example: with 25 slots all in use, both arrays become 35 long, slots 25 to 34
            // get new vectors, and slot 34 is marked in use and returned.
            boolean[] newInUse = inUse;
            inUse = new boolean[newInUse.length+10];
            System.arraycopy(newInUse,0,inUse,0,newInUse.length);

            Vector[] newPool = pool;
            pool = new Vector[newPool.length+10];
            System.arraycopy(newPool,0,pool,0,newPool.length);

            for (int i = newPool.length;i<pool.length;i++) {
                pool[i] = new Vector();
                inUse[i] = false;
            }
            inUse[pool.length - 1] = true;
            return pool[pool.length - 1];
        }
        catch (RuntimeException e) {
            throw e;
        }
    }

    public synchronized static void returnVector(Vector vec)
    {
        for (int i = inUse.length - 1; i >= 0; i--) {

            try {
                // Matching is by reference, so a vector with equal contents that did not come from
                // the pool finds no slot and ends in the exception below.
                if (pool[i] != vec) continue;
                inUse[i] = false;
                // Emptying the vector here means the next borrower always starts with an empty
                // vector.
                vec.setSize(0);
                return;
            }
            catch (RuntimeException e) {
                throw e;
            }

        }
        throw new RuntimeException(returnFailureMessage+vec);
    } 


    private final static String returnFailureMessage;

    // The message is stored XOR-encoded
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 63;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (32 ^ mask));
            index++;
        } while (index < chars.length);
        returnFailureMessage = new String(chars).intern();
    }
}
