/*
 * A counting semaphore whose permit count is guarded by the object's own monitor. acquire waits
 * until a permit exists, and tryAcquire waits at most a given number of milliseconds; release and
 * releasePermits add permits and wake waiting threads with notify.
 */
package com.ibm.tklm.keyserver.ekm;

public class CountingSemaphore {
	protected long permits;
	final KeyServerSession owner;
			
	public CountingSemaphore(KeyServerSession owner, long initialPermits) {
		this.owner = owner;
		permits = initialPermits;
	}

	public void acquire() throws InterruptedException {

		if (Thread.interrupted()) throw new InterruptedException();
		synchronized (this) {
			try {
				while (permits <= 0) {
					wait();
				}
				--permits;
			}
			catch (InterruptedException ie) {
				// Hands on a wake-up this thread may have consumed, so another waiter can still
				// claim that permit.
				notify(); 
				throw ie;
			}
		}
	}

	public boolean tryAcquire(long msecs) throws InterruptedException {
		if (Thread.interrupted()) throw new InterruptedException();
		synchronized (this) {
			if (permits > 0) {
				--permits;
				return true;
			}
			else if (msecs <= 0)
				return false;
			else {
				try {
					long startTime = System.currentTimeMillis();
					long waitTime = msecs;

					for (;;) {
						wait(waitTime);
						if (permits > 0) {
							--permits;
							return true;
						}
						// Subtracting the elapsed time keeps the total wait within msecs: with
						// msecs 100 and a wake-up at 40 ms, the next wait is 60 ms.
						waitTime = msecs - (System.currentTimeMillis() - startTime);
						if (waitTime <= 0)
							return false;
					}
				}
				catch (InterruptedException ie) {
					notify();        
					throw ie;
				}
			}
		}
	}
	public synchronized void release() {
		++permits;
		notify();
	}

	public synchronized void releasePermits(long n) {
		if (n < 0) {
			throw new IllegalArgumentException(message);
		} 
		permits+= n;
		// One notify per added permit wakes at most n waiters.
		for (long i = 0; i < n; ++i) {
			notify();
		}
	}

	public synchronized long availablePermits() {
		return permits;
	}

	private static final String message;
	
	static {
		// Unmask every character; the key repeats every five positions.
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			switch(i%5){
				case 0:chars[i]^='f';break;
				case 1:chars[i]^='S';break;
				case 2:chars[i]^=25;break;
				case 3:chars[i]^='u';break;
				default:chars[i]^='!';
			}
			i++;
		} while (i < chars.length);
		message=new String(chars).intern();
	}
	
}
