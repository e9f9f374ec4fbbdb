package com.ibm.tklm.keyserver.ekm;

public class CountingSemaphore {

    protected long permits;
	final TransportManager owner;

    /**
     * Create a CountingSemaphore with the given initial number of permits.
     * @param initial the initial number of permits available.
     * This value may be negative, in which case releases
     * must occur before any acquires will be granted.
     */
    public CountingSemaphore(TransportManager owner, long initial) {
    	this.owner = owner;
    	permits = initial;
    }

    /**
     * Acquire one permit from the semaphore, blocking until one is
     * available, or the thread is {@link Thread#interrupt interrupted}.
     * Currently waiting threads are not guaranteed to be
     * granted permits in any particular order.
     * @throws InterruptedException if the current thread is interrupted.
     */
    public void acquire() throws InterruptedException {
	if (Thread.interrupted()) throw new InterruptedException();
        synchronized (this)
	{
	    try
	    {
		while (permits <= 0)
		    wait();
		--permits;
	    }
	    catch (InterruptedException ex)
	    {
		notify();
		throw ex;
	    }
	}
    }

    /**
     * Acquire one permit from the semaphore, waiting at most
     * msTimeout milliseconds for one to become available.
     * @param msTimeout the longest time to wait, in milliseconds
     * @return true if a permit was acquired and false otherwise
     * @throws InterruptedException if the current thread is interrupted.
     */
    public boolean tryAcquire(long msTimeout) throws InterruptedException {
	if (Thread.interrupted()) throw new InterruptedException();

	synchronized (this)
	{
	if (permits > 0)
	{
	    permits--;
	    return true;
	}
	else if (msTimeout <= 0)
	    return false;
	else
	{
	    try
	    {
		long start = System.currentTimeMillis();
		long waitTime = msTimeout;
		for ( ; ; )
		{
		    wait(waitTime);
		    if (permits > 0)
		    {
			permits--;
			return true;
		    }

		    waitTime = msTimeout - (System.currentTimeMillis() - start);
		    if (waitTime <= 0)
			return false;
		}
	    }
	    catch (InterruptedException ex)
	    {
		notify();
		throw ex;
	    }
	}
	}
    }

    /**
     * Release a permit, returning it to the semaphore.
     * Release a permit, increasing the number of available permits by
     * one.  If any threads are trying to acquire a permit, then one of
     * them is woken up for thread scheduling purposes.
     */
    public synchronized void release() {
        ++permits;
	notify();
    }

    /**
     * Release N permits, returning them to the semaphore.
     * Release N permits, increasing the number of available permits by
     * N.  Any threads trying to acquire a permit are re-enabled for
     * scheduling purposes.  This method does not actually allocate
     * the permits to the waiting threads.  It is left to the waiting
     * threads to obtain a permit when they eventually reach the front
     * of the scheduling queue.
     * @param n the number of permits to return to the semaphore
     * @throws IllegalArgumentException if N is negative.
     */
    public synchronized void release(long n) {
	if (n < 0)
	    throw new IllegalArgumentException(CountingSemaphore.negativeCountMessage);
        permits += n;
	for (long i = 0; i < n; ++i)
	    notify();
    }

    /**
     * Returns the number of permits available for immediate acquisition.
     * @return the number of permits available for immediate acquisition.
     */
    public synchronized long availablePermits() {
        return permits;
    }

    static private final String negativeCountMessage;

    // Decodes the encoded message text.
    static
    {
	char[] chars = "".toCharArray();
	for (int i = 0; i < chars.length; i++)
	{
	    int mask;
	    switch (i % 7)
	    {
		case 0:
		    mask = 127;
		    break;
		case 1:
		    mask = 56;
		    break;
		case 2:
		    mask = 101;
		    break;
		case 3:
		    mask = 51;
		    break;
		case 4:
		    mask = 86;
		    break;
		case 5:
		    mask = 62;
		    break;
		default:
		    mask = 52;
		    break;
	    }
	    chars[i] = (char) (chars[i] ^ (28 ^ mask));
	}
	negativeCountMessage = new String(chars).intern();
    }
}
