package com.ibm.tklm.keyserver.ekm;

/**
 * A minimal counting semaphore whose waiting operations throw
 * InterruptedException when the calling thread is interrupted.
 */

public class CountingSemaphore {
	/**
	 * Number of permits currently available.
	 */
	protected long permits;
	final EkmManager context;

	public CountingSemaphore(EkmManager owner, long startingCount) { 
		context = owner;
		permits = startingCount; 
	}
    private final static String negativeCountMessage = decode("");

    /** Reverses the XOR scrambling of a string constant. */
    private static String decode(String encoded) {
        int[] masks = {101, 90, 90, 64, 127, 14, 86};
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] ^= 45 ^ masks[index % 7];
        }
        return new String(chars).intern();
    }

    /**
     * Wait until a permit is available, and take one. Throws InterruptedException if
     * current thread is interrupted while waiting.
     */

    public void acquire() throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException();
        synchronized(this) {
            try {
                while (permits <= 0) {         // wait until positive
                    wait();
                }
                --permits;
            }
            catch(InterruptedException ex) { 
                notify(); 
                throw ex; 
            }
        }
    }

    /**
     * Wait at most msTimeout for a permit.
     * @return true if acquired; false on timeout.
     * Throws InterruptedException if current thread is interrupted while waiting.
     */

    public boolean tryAcquire(long msTimeout) throws InterruptedException {
        if (Thread.interrupted()) throw new InterruptedException(); 
        synchronized(this) {
            if (permits > 0) {                 // same as acquire
                --permits;
                return true;
            }
            else if (msTimeout <= 0) {
                return false;
            }
            else {
                try {
                    long startTime = System.currentTimeMillis();
                    long waitTime = msTimeout;
                    for (;;) {
                        wait(waitTime); 
                        if (permits > 0) {
                            --permits; 
                            return true;
                        }
                        else {
                            waitTime = msTimeout - (System.currentTimeMillis() - startTime);
                            if (waitTime <= 0) { 
                                return false; 
                            }
                        }
                    }
                }
                catch (InterruptedException ex) { 
                    notify(); 
                    throw ex; 
                }
            }
        }
    }

    /** Returns one permit and wakes a waiting thread. **/
    public synchronized void release() {
        ++permits;
        notify();
    }

    /** Returns the given number of permits; a negative number is rejected. **/
    public synchronized void releaseMany(long many) {
        if (many < 0) throw new IllegalArgumentException(negativeCountMessage);
        permits += many;
        for (long i = 0; i < many; ++i) notify();
    }
    
    /** 
     * Returns the number of permits currently available.
     **/
    public synchronized long availablePermits() { 
        return permits; 
    } 
}
