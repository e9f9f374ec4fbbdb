/*
 * Semaphore variant that parks each blocked acquirer on its own Waiter in the waiters block;
 * release hands the permit straight to a polled waiter instead of raising the count.
 */
package com.ibm.tklm.keyserver.ekm;

public class FairSemaphore extends Semaphore {
	protected final KeyBlock waiters = new KeyBlock(this);

	public FairSemaphore(ConnectionManager parent, long permits) {
		super(parent, permits);
	}

	public void acquire() throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
		Waiter waiter = null;
		synchronized (this) {
			if (this.permits > 0) {
				--this.permits;
				return;
			}
			waiter = new Waiter(this);
			waiters.addWaiter(waiter);
		}
		waiter.await();
	}

	public synchronized void release() {
		Waiter waiter;
		do {
			// A false signal means the waiter was already marked signaled, so it is skipped and
			// the next one is polled.
			waiter = waiters.pollWaiter();
			if (waiter == null) {
				permits++;
				return;
			}
		} while (!waiter.signal());
	}
}
